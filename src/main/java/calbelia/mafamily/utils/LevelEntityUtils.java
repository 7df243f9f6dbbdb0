/*
 * Holds one level record in a lazily created process-wide singleton and derives display text and
 * progress from it. Callers store the record with setLevelEntity before the other calls. Until
 * then each getter falls back to a zero or empty value, but refreshMedalInfo needs the record to
 * be set. The award methods scan the record's medals for one with a pending award, either to open
 * the award screen or to show or hide a view.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.entity.IntegralLevelEntity;
import calbelia.mafamily.entity.MedalEntity;
import calbelia.mafamily.medalaward.MedalGotIndicateActivity;

/**
 * 获取等级信息
 */
public class LevelEntityUtils {

	private IntegralLevelEntity LE;
	private static LevelEntityUtils instance;

	public synchronized static LevelEntityUtils getInstance() {
		if (instance == null) {
			instance = new LevelEntityUtils();
		}
		return instance;
	}

	public void setLevelEntity(IntegralLevelEntity LE) {
		this.LE = LE;
	}

	public IntegralLevelEntity getLevelEntity() {
		return LE;
	}

	public void refreshMedalInfo(ArrayList<MedalEntity> medals) {
		LE.setMedals(medals);
	}

	public int getMedalNum() {
		int medal = 0;
		if (LE != null) {
			for (int i = 0; i < LE.getMedals().size(); i++) {
				if (LE.getMedals().get(i).getMedalNum() != 0) {
					medal = medal + LE.getMedals().get(i).getMedalNum();
				}
			}
		}
		return medal;
	}

	public int getExpProgress() {
		int exp = 0;
		if (LE != null) {
			int now = LE.getPoints();
			int next = LE.getNext_points();
			if (next != 0) {
				// Integer percentage of points toward the next level, for example 45 of 60 gives
				// 4500/60 = 75. A zero target returns 0 instead of dividing by zero.
				exp = now * 100 / next;
			}
		}
		return exp;
	}

	public String getCoinStr() {
		return LE != null ? "金币：" + LE.getCoin() : "金币：0";
	}

	public String getLevelStr() {
		return LE != null ? "Lv." + LE.getLevel() : "Lv.0";
	}

	public String getLevelName() {
		return LE != null ? LE.getRank() : "";
	}

	public String getMedalStr() {
		return LE != null ? "勋章：" + getMedalNum() : "勋章：0";
	}

	public String getExpStr() {
		return LE != null ? "经验值：" + LE.getPoints() + "/" + LE.getNext_points() : "经验值：0";
	}

	public void getAwardMedal(Context con) {
		if (LE != null) {
			ArrayList<MedalEntity> medals = LE.getMedals();
			for (MedalEntity me : medals) {
				if (me.isHasAward()) {
					Intent it = new Intent(con, MedalGotIndicateActivity.class);
					// Passes the medal ID less one, so ID 1 becomes 0. Only the first pending
					// medal opens a screen.
					it.putExtra("got_medal_type", me.getMedalID() - 1);
					con.startActivity(it);
					break;
				}
			}
		}
	}
	
	public boolean hasMedalAward(){
		if (LE != null) {
			ArrayList<MedalEntity> medals = LE.getMedals();
			for (MedalEntity me : medals) {
				if (me.isHasAward()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void setViewVisible(View view){
		if(hasMedalAward()){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	public boolean isDisposableCode(int codeTag){
		if (LE != null) {
			if(LE.getDisposable() != null){
				List<Integer> disposable = LE.getDisposable();
				if(disposable.size() != 0){
					for(int i = 0; i < disposable.size(); i++){
						// Compares unboxed values, so a list entry of 7 matches codeTag 7.
						if(codeTag == disposable.get(i)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
