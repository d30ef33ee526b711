/*
 * Computes the status bar height in pixels on the first call and caches it in statusBarHeight for
 * every later call, whatever the activity. The value starts at 25dp, for example 25 * 2.0 + 0.5 =
 * 50.5, truncated to 50 px. It is then replaced by the system status_bar_height dimension when
 * that resource exists.
 */
package app.language

import app.ads2.BaseStatusBarActivity

object StatusBarUtil {


    //Lop static
    var statusBarHeight: Int? = null;
    fun getStatusBarHeight( baseActivity: BaseStatusBarActivity ): Int
    {
        if( statusBarHeight != null )
        {
            return statusBarHeight!!;
        }

        // fallback of 25dp when the system dimension is unavailable
        statusBarHeight = (25 * baseActivity.resources.displayMetrics.density + 0.5).toInt();

        try
        {

            val resourceId: Int =
                baseActivity.resources.getIdentifier( "status_bar_height", "dimen", "android" );
            if( resourceId != 0 )
            {
                statusBarHeight =
                    baseActivity.resources.getDimensionPixelSize( resourceId );
            }
        }
        catch( e: Exception )
        {
            e.printStackTrace();
        }
        return statusBarHeight!!;
    }
}
