// Stand-in for the host app's scheme router (com.lantalio.core, the maker's, not to be had): a VIEW intent for the url.
package com.lantalio.core.basectx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SchemeDispatcher {

    public static void sendScheme(Context context, String url) {
        sendScheme(context, url, 0);
    }

    public static void sendScheme(Context context, String url, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static void sendSchemeForResult(Activity activity, String url, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
    }
}
