/*
 * Carries one menu setting as the SettingUtil lookups return it: the id, the display name, the
 * command codes it sends and gets back, the kind of control and the option labels.
 */
package com.rp.setting;

import java.util.List;

public class SettingItem {

	private String idName;
	private String name;
	private long cmdSend;
	private long cmdResp;
	private String uiType;
	/**
	 * This is null for items without options, as the tests show for the firmware version item.
	 */
	private List<String> values;

	public SettingItem(String idName, String name, long cmdSend, long cmdResp, String uiType, List<String> values) {
		this.idName = idName;
		this.name = name;
		this.cmdSend = cmdSend;
		this.cmdResp = cmdResp;
		this.uiType = uiType;
		this.values = values;
	}

	public String getIdName() {
		return idName;
	}
	public String getName() {
		return name;
	}
	public long getCmdSend() {
		return cmdSend;
	}
	public long getCmdResp() {
		return cmdResp;
	}
	public String getUiType() {
		return uiType;
	}
	public List<String> getValues() {
		return values;
	}

	@Override
	public String toString() {
		// The command codes print as upper-case hex, so 0x10A2 shows as 10A2.
		return "SettingItem [idName=" + idName + ", name=" + name + ", cmdSend=" + Long.toHexString(cmdSend).toUpperCase()
				+ ", cmdResp=" + Long.toHexString(cmdResp).toUpperCase() + ", uiType=" + uiType + ", values=" + values + "]";
	}
}
