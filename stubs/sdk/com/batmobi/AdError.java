// Stand-in for the Batmobi SDK's load error.
package com.batmobi;

public class AdError {
}
