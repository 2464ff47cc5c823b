// Stand-in for the Adobe AIR runtime: the Activity that runs the game and hosts its extensions (the app's launcher).
package com.adobe.air;

import android.app.Activity;

public class GameActivity extends Activity {
}
