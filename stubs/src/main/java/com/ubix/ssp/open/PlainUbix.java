// Stand-in (internal) for the UBiX ad network SDK's ad serving: after launchSDK every slot id answers one plain ad
// (a coloured view) on the main thread; before it, or for a blank slot, "no fill" (40001).
package com.ubix.ssp.open;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class PlainUbix {
    public static final long PRICE = 100;
    public static final long SHOW_MS = 5000;
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static AdError noFill(String slotId) {
        return UBiXInitManger.isLaunched() && slotId != null && !slotId.isEmpty() ? null : new AdError(40001, "no fill");
    }

    public static View view(Context context, Runnable onExposed, Runnable onClick) {
        TextView v = new TextView(context);
        v.setText("ubix ad");
        v.setBackgroundColor(Color.rgb(0x8B, 0x5C, 0xF6));
        v.setOnClickListener(x -> onClick.run());
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View x) { onExposed.run(); }
            @Override public void onViewDetachedFromWindow(View x) { }
        });
        return v;
    }
}
