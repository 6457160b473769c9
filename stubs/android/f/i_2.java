// Stand-in for the app's activity base class from an outside library that no registry here
// serves; android.app.Activity does its work.
package f;

import android.app.Activity;

public class i_2 extends Activity {
}
