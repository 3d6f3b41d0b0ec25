/*
 * Gives the generic sub-module screen the fixed title "Alumni" and default parameter "20".
 */
package com.talredex.Straxis.Alumni.Activity;

import com.talredex.Straxis.SubModuleConfig.Activity.SubModuleGeneric;

public class Alumni extends SubModuleGeneric {

	@Override
	protected String getDefaultTitle() {
		return "Alumni";
	}

	@Override
	protected String getDefaultParam() {
		return "20";
	}
	
}
