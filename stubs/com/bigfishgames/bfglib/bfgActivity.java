/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib;

import android.app.Activity;

public class bfgActivity extends Activity {
}
