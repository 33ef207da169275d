/*
 * Thin list adapter that passes context, items and delegate to TAdapter unchanged, so the choice
 * of view holder stays with the delegate.
 */
package com.drabetor.contact.activity;

import android.content.Context;

import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

public class ContactGroupListAdapter extends TAdapter {

	public ContactGroupListAdapter(Context context,
			List<?> items, TAdapterDelegate delegate) {
		super(context, items, delegate);
	}
}
