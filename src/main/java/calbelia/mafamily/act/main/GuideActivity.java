/*
 * An empty Activity subclass that adds nothing to Android's default Activity behaviour.
 */
package calbelia.mafamily.act.main;

import android.app.Activity;

public class GuideActivity extends Activity{
}
