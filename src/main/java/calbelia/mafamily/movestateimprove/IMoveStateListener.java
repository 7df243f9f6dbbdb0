package calbelia.mafamily.movestateimprove;

/**
 * Called when the state switches between static and moving.
 */
public interface IMoveStateListener {
	/*
	 * isactive = true, it means from static to move
	 * isactive = false, it means from move to static.
	 * */
	public void OnActive(boolean isactive);
}
