/*
 * Holds a reply text view and a nickname text view for reuse.
 */
package com.lanvora.shouji.student.adapter;

import android.widget.TextView;

class ViewHolder {
	TextView reply_item;
	TextView nickname;

}
