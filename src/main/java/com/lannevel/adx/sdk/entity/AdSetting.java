/*
 * Turns the ad configuration JSON into a tree of Data, As and their nested rule classes, which
 * AdxManager queries. Every key is read with an opt call, so a missing or mistyped key takes a
 * default instead of throwing, and parse builds a fresh tree each time rather than changing an old
 * one. Getters hand out the live lists and maps, so a caller that changes one changes the setting;
 * AdxManager copies the waterfall lists before passing them on.
 */
package com.lannevel.adx.sdk.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad configuration, read from its JSON:
 * <pre>
 * {"data": {"as": {
 *    "appid": {"gdt": "..", "tt": "..", "ks": "..", "vv": "..", "ssp": ".."},
 *    "bid_sid": 0, "high_sid": 0, "other_sid": 0, "sid_buff": [..], "is_tf": "0", "fp": false,
 *    "lcpc": 0, "lcn": 0, "lrqc": 0, "hmpc": 0, "bcs": 0, "nbcs": 0, "ibcs": 0, "bbcs": 0,
 *    "brc": {"bbt": 0, "bst": 0, "brt": 0, "bmc": 0, "sid": 0},
 *    "ermr": [{"ui": "unit", "er_cd": ["code"], "er_ms": ["text"]}],
 *    "drid": [{"ui": "unit", "dpCnt": 0}],
 *    "wf": [{"sid": 1, "lcpm": 0, "acpm": 0, "bf": false, "rc": 0, "cs": 0, "vmcs": 0,
 *            "units": {"gdt": "default unit", ..},
 *            "so": [{"id": "gdt", "si": "unit", "pos": 0, "vt": 30, "cpm": "10"}],
 *            "nbso": [..], "dso": [{"id": "vv", "si": "unit", "vt": 30, "vat": "rw"}]}]
 * }}}
 * </pre>
 * Slot ids that are absent are -1; valid times (vt) are minutes.
 */
public class AdSetting {
    /**
     * Never null: parse fills in its As, and a new AdSetting already holds an empty one.
     */
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static AdSetting parse(String json) throws JSONException {
        AdSetting setting = new AdSetting();
        // Null or empty text reads as an empty object, giving all defaults: slot ids -1, empty
        // lists and a null brc. Malformed text throws JSONException, which the AdxManager
        // constructor passes on and its reload turns into a false result.
        JSONObject root = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
        // A missing or non-object data or as falls back to an empty object rather than failing.
        JSONObject data = root.optJSONObject("data");
        JSONObject as = data == null ? null : data.optJSONObject("as");
        setting.data.as = Data.As.parse(as == null ? new JSONObject() : as);
        return setting;
    }

    /**
     * Each value is turned into text by optString, so a number 5 is stored as "5"; a null object
     * gives an empty map.
     */
    private static Map<String, String> strings(JSONObject o) {
        Map<String, String> map = new HashMap<>();
        if (o != null) {
            // Keys land in a HashMap, so the JSON's key order is not kept.
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, o.optString(k));
            }
        }
        return map;
    }

    private static List<String> stringList(JSONArray a) {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list; numbers in it become text as well.
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optString(i));
        }
        return list;
    }

    public static class Data {
        private As as = new As();

        public As getAs() {
            return as;
        }

        public static class As {
            private Map<String, String> appid = new HashMap<>();
            /**
             * -1 rather than 0 marks an absent slot id, both here and when parse finds no key.
             */
            private long bidSid = -1;
            private long highSid = -1;
            private long otherSid = -1;
            /**
             * Filled from sid_buff in order; duplicates are kept.
             */
            private List<Long> sidBuff = new ArrayList<>();
            private String is_tf = "0";
            private boolean forbidPerm;
            private double lcpc;
            private int lcn;
            private double lrqc;
            private long hmpc;
            private int bcs;
            private int nbcs;
            private int ibcs;
            private int bbcs;
            /**
             * Left null unless the JSON has a brc object, and AdxManager passes that null on.
             */
            private Brc brc;
            private List<Ermr> ermr = new ArrayList<>();
            private List<DropReplaceID> drid = new ArrayList<>();
            private List<Wf> wf = new ArrayList<>();

            /**
             * Reads each key on its own, so their order in the JSON makes no difference.
             */
            static As parse(JSONObject o) {
                As as = new As();
                as.appid = strings(o.optJSONObject("appid"));
                // optLong also accepts numeric strings, so "12" reads as 12, while a value it
                // cannot turn into a number falls back to -1.
                as.bidSid = o.optLong("bid_sid", -1);
                as.highSid = o.optLong("high_sid", -1);
                as.otherSid = o.optLong("other_sid", -1);
                JSONArray buff = o.optJSONArray("sid_buff");
                for (int i = 0; buff != null && i < buff.length(); i++) {
                    // Entries that cannot be read as numbers become 0.
                    as.sidBuff.add(buff.optLong(i));
                }
                // is_tf stays a string; a missing key gives "0", the same as the field's default.
                as.is_tf = o.optString("is_tf", "0");
                // The key is fp, not the field's name.
                as.forbidPerm = o.optBoolean("fp", false);
                as.lcpc = o.optDouble("lcpc", 0);
                as.lcn = o.optInt("lcn", 0);
                as.lrqc = o.optDouble("lrqc", 0);
                as.hmpc = o.optLong("hmpc", 0);
                as.bcs = o.optInt("bcs", 0);
                as.nbcs = o.optInt("nbcs", 0);
                as.ibcs = o.optInt("ibcs", 0);
                as.bbcs = o.optInt("bbcs", 0);
                JSONObject b = o.optJSONObject("brc");
                if (b != null) {
                    // The inner fields default to 0 when their keys are missing.
                    as.brc = new Brc();
                    as.brc.bbt = b.optInt("bbt");
                    as.brc.bst = b.optInt("bst");
                    as.brc.brt = b.optInt("brt");
                    as.brc.bmc = b.optInt("bmc");
                    as.brc.sid = b.optLong("sid");
                }
                JSONArray er = o.optJSONArray("ermr");
                // Rules keep the file's order; AdxManager takes the first whose ui matches, so a
                // later rule for the same unit is never used.
                for (int i = 0; er != null && i < er.length(); i++) {
                    JSONObject e = er.optJSONObject(i);
                    Ermr m = new Ermr();
                    // optString gives an empty string for a missing ui, so the matching in
                    // AdxManager never meets a null.
                    m.ui = e.optString("ui");
                    m.er_cd = stringList(e.optJSONArray("er_cd"));
                    m.er_ms = stringList(e.optJSONArray("er_ms"));
                    as.ermr.add(m);
                }
                JSONArray dr = o.optJSONArray("drid");
                for (int i = 0; dr != null && i < dr.length(); i++) {
                    JSONObject e = dr.optJSONObject(i);
                    DropReplaceID d = new DropReplaceID();
                    d.ui = e.optString("ui");
                    d.dpCnt = e.optInt("dpCnt");
                    as.drid.add(d);
                }
                JSONArray wfs = o.optJSONArray("wf");
                // Waterfalls keep file order too; lookups by slot take the first with a matching
                // sid, so a duplicate sid is shadowed.
                for (int i = 0; wfs != null && i < wfs.length(); i++) {
                    as.wf.add(Wf.parse(wfs.optJSONObject(i)));
                }
                return as;
            }

            public Map<String, String> getAppid() { return appid; }
            public long getBidSid() { return bidSid; }
            public long getHighSid() { return highSid; }
            public long getOtherSid() { return otherSid; }
            public List<Long> getSidBuff() { return sidBuff; }
            public String getIs_tf() { return is_tf; }
            public boolean isForbidPerm() { return forbidPerm; }
            public double getLcpc() { return lcpc; }
            public int getLcn() { return lcn; }
            public double getLrqc() { return lrqc; }
            public long getHmpc() { return hmpc; }
            public int getBcs() { return bcs; }
            public int getNbcs() { return nbcs; }
            public int getIbcs() { return ibcs; }
            public int getBbcs() { return bbcs; }
            public Brc getBrc() { return brc; }
            public List<Ermr> getErmr() { return ermr; }
            public List<DropReplaceID> getDrid() { return drid; }
            public List<Wf> getWf() { return wf; }

            /** The waterfall setting of one slot. */
            public static class Wf {
                /**
                 * Defaults to 0 when the key is missing, unlike the slot ids in As, which default
                 * to -1.
                 */
                private long sid;
                private int lcpm;
                private double acpm;
                private boolean bf;
                private int rc;
                private int cs;
                private int vmcs;
                /**
                 * Maps a network id to the slot's default unit on it, which AdxManager.getAdUnitId
                 * reads.
                 */
                private Map<String, String> units = new HashMap<>();
                private List<So> so = new ArrayList<>();
                private List<Bso> nbso = new ArrayList<>();
                private List<Bso> dso = new ArrayList<>();

                static Wf parse(JSONObject o) {
                    Wf wf = new Wf();
                    wf.sid = o.optLong("sid");
                    wf.lcpm = o.optInt("lcpm");
                    // The explicit 0 matters: optDouble without a fallback would give NaN for a
                    // missing acpm.
                    wf.acpm = o.optDouble("acpm", 0);
                    wf.bf = o.optBoolean("bf");
                    wf.rc = o.optInt("rc");
                    wf.cs = o.optInt("cs");
                    wf.vmcs = o.optInt("vmcs");
                    wf.units = strings(o.optJSONObject("units"));
                    JSONArray s = o.optJSONArray("so");
                    for (int i = 0; s != null && i < s.length(); i++) {
                        JSONObject e = s.optJSONObject(i);
                        So so = new So();
                        so.id = e.optString("id");
                        so.si = e.optString("si");
                        // pos and vt default to 0 when missing.
                        so.pos = e.optInt("pos");
                        so.vt = e.optInt("vt");
                        // The cpm stays text as written, "0" when missing; it is not parsed to a
                        // number here.
                        so.cpm = e.optString("cpm", "0");
                        wf.so.add(so);
                    }
                    // The timed bidding and multi-tier target price lists share one entry shape
                    // and one parser.
                    wf.nbso = Bso.list(o.optJSONArray("nbso"));
                    wf.dso = Bso.list(o.optJSONArray("dso"));
                    return wf;
                }

                public long getSid() { return sid; }
                public int getLcpm() { return lcpm; }
                public double getAcpm() { return acpm; }
                public boolean isBf() { return bf; }
                public int getRc() { return rc; }
                public int getCs() { return cs; }
                public int getVmcs() { return vmcs; }
                public Map<String, String> getUnits() { return units; }
                public List<So> getSo() { return so; }
                public List<Bso> getNbso() { return nbso; }
                public List<Bso> getDso() { return dso; }

                /** One waterfall layer: network id, unit id, position, valid time, cpm. */
                public static class So {
                    private String id;
                    private String si;
                    private int pos;
                    private int vt;
                    private String cpm;

                    public String getId() { return id; }
                    public String getSi() { return si; }
                    public int getPos() { return pos; }
                    public int getVt() { return vt; }
                    public String getCpm() { return cpm; }
                }

                /** One bidding source: network id, unit id, valid time, ad type ("fs", "crw", else reward). */
                public static class Bso {
                    private String id;
                    private String si;
                    private int vt;
                    private String vat;

                    static List<Bso> list(JSONArray a) {
                        List<Bso> list = new ArrayList<>();
                        // A null array gives an empty list, so nbso and dso are never null.
                        for (int i = 0; a != null && i < a.length(); i++) {
                            JSONObject e = a.optJSONObject(i);
                            Bso b = new Bso();
                            b.id = e.optString("id");
                            b.si = e.optString("si");
                            b.vt = e.optInt("vt");
                            // A missing vat reads as "rw", which falls into the reward case.
                            b.vat = e.optString("vat", "rw");
                            list.add(b);
                        }
                        return list;
                    }

                    public String getId() { return id; }
                    public String getSi() { return si; }
                    public int getVt() { return vt; }
                    public String getVat() { return vat; }
                }
            }

            /** Timed bidding control: delay between bst and bbt seconds, less brt, at most bmc rounds. */
            public static class Brc {
                private int bbt;
                private int bst;
                private int brt;
                private int bmc;
                /**
                 * The slot this control applies to; 0 when the brc object lacks sid.
                 */
                private long sid;

                public int getBbt() { return bbt; }
                public int getBst() { return bst; }
                public int getBrt() { return brt; }
                public int getBmc() { return bmc; }
                public long getSid() { return sid; }
            }

            /** The error codes a unit reports as drops, and the message parts that rule one out. */
            public static class Ermr {
                private String ui;
                /**
                 * Both lists start empty, so a rule without er_cd or er_ms holds empty lists,
                 * never null.
                 */
                private List<String> er_cd = new ArrayList<>();
                private List<String> er_ms = new ArrayList<>();

                public String getUi() { return ui; }
                public List<String> getEr_cd() { return er_cd; }
                public List<String> getEr_ms() { return er_ms; }
            }

            /** The number of failures after which a unit counts as dropped. */
            public static class DropReplaceID {
                private String ui;
                /**
                 * Read from dpCnt, 0 when the key is missing.
                 */
                private int dpCnt;

                public String getUi() { return ui; }
                public int getDpCnt() { return dpCnt; }
            }
        }
    }
}
