// Stand-in for the UBiX ad network SDK's reward info, com.ubix.ssp.open.video.UBiXRewardInfo.
package com.ubix.ssp.open.video;

public class UBiXRewardInfo {
}
