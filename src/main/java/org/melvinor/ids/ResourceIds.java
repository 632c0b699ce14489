/*
 * Groups constant integer identifiers into nested holder classes, one for switches, one for tags.
 */
package org.melvinor.ids;

public final class ResourceIds {
	public static final class SwitchIds {
		public static final int dgv_overlap_if_switch_straight_line = 2131165303;
	}
	public static final class TagIds {
		public static final int dgv_wobble_tag = 2131296347;
	}
}
