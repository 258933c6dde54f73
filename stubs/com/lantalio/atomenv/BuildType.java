// Stand-in for the host app's environment (com.lantalio.atomenv, the maker's, not to be had).
package com.lantalio.atomenv;

public enum BuildType {
    DEV, BETA, RELEASE
}
