/*
 * Declares an empty Serializable type with a fixed serialization id.
 */
package calbelia.mafamily.entity;

import java.io.Serializable;

public class InvitedEntity implements Serializable {
    private static final long serialVersionUID = -7885197782626587350L;

}
