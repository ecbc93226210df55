// Stand-in for the "adscope" (Beizi) ad network SDK's splash listener, com.beizi.fusion.AdListener.
package com.beizi.fusion;

public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdClicked();

    void onAdTick(long millisUntilFinished);
}
