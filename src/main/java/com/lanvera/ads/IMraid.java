/*
 * Declares an enum of MRAID ad type codes inside a package-private interface.
 */
package com.lanvera.ads;

interface IMraid {
	public enum MRAID_AD_TYPE {MRW, MRA, MRCM, MRCC, MRIV, MRCE, MRFSV, MRAW, MRSP};
}
