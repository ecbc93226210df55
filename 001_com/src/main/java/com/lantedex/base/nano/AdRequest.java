// Stand-in for com.lantedex.base.nano.AdRequest of the UMT ad SDK core, missing from the first commit: an ad or tracking request message.
package com.lantedex.base.nano;

import com.lantedex.utils.pb.google.MessageNano;

public class AdRequest extends MessageNano {
    public String url;
}
