// Stand-in for the ad network's SDK, which no reachable registry serves: a request that carries nothing.
package com.google.ads;

public class AdRequest {
}
