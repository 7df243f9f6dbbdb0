package calbelia.mafamily.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import calbelia.mafamily.entity.CoinLogEntity;

/**
 * The coin records, one text row each (the record's own text).
 */
public class CoinsLogAdapter extends ArrayAdapter<CoinLogEntity> {

	public CoinsLogAdapter(Context context, ArrayList<CoinLogEntity> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
