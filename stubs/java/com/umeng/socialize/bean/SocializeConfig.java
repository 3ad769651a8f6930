// Stand-in for the Umeng share configuration: the system chooser lists the platforms itself.
package com.umeng.socialize.bean;

public class SocializeConfig {
	public void setPlatforms(SHARE_MEDIA... platforms) {
	}
}
