// Stand-in for com.lantedex.api.nano.ADPC of the UMT ad SDK core, missing from the first commit: a network's platform config from the server (material collection, kill switch, app id, extras).
package com.lantedex.api.nano;

import com.lantedex.utils.pb.google.MessageNano;

import java.util.HashMap;
import java.util.Map;

public class ADPC extends MessageNano {
    public boolean cm;
    public boolean adnDisable;
    public String ksId;
    public Map<String, String> extra = new HashMap<>();
}
