package calbelia.mafamily.entity;

import java.io.Serializable;

/**
 * The daily tasks of the level info.
 */
public class DialyTaskEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
