// Stand-in for the platform SDK's payment order; this channel takes no payments.
package com.dh.platform.entities;

public class DHPlatformPayInfo {
}
