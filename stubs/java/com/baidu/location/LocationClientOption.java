// Stand-in for the Baidu location options: only the GPS flag is kept; coordinates stay as the system gives them.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * Ignored here, unlike Baidu's option, which sets the interval between repeated fixes.
	 */
	public void setScanSpan(int scanSpan) {
	}
}
