// Stand-in for the Smart AdServer SDK's com.smartadserver.android.library.model.SASAdElement: a loaded ad, which never comes here.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
