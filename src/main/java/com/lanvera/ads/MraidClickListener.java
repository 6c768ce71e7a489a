/*
 * Forwards every click on the view it is set on to its owner's handleClick.
 */
package com.lanvera.ads;

import android.view.View;

final class MraidClickListener implements View.OnClickListener {
	final MraidView owner;

	MraidClickListener(MraidView owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		owner.handleClick();
	}
}
