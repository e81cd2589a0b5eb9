// Stand-in for the Mobpower SDK's load error.
package com.mobpower.api;

public class AdError {
}
