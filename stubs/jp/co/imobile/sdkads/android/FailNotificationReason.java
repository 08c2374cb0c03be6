// Stand-in for the i-mobile SDK's FailNotificationReason (the stand-in never fails).
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
}
