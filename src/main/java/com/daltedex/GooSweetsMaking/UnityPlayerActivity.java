/*
 * Declares an activity that adds no members to UnityPlayerNativeActivity.
 */
package com.daltedex.GooSweetsMaking;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
