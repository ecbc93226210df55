// Stand-in for com.lantedex.uadx.bean.AdnLoadPlan of the UMT ad SDK core, missing from the first commit: the order in which a slot's networks are requested: a direct group and groups by level.
package com.lantedex.uadx.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdnLoadPlan {
    public static class Group {
        public long levelTime;
        public int priority;
        public final List<AdxRequest> requests = new ArrayList<>();
    }

    public final Group directGroup = new Group();
    public final Map<Integer, Group> levelGroups = new TreeMap<>();
    public final Collection<String> adnKeys = new ArrayList<>();
    public int directCount;
    public int levelCount;
}
