/*
 * Snaps incoming device locations onto the vertices of a walking route, keeping its progress in
 * one shared instance, and reports arrival to the TBT frame. onLocationChanged buffers each fix,
 * refreshes the stored bearing and, when matching is enabled, calls matchLocation. Until a first
 * match succeeds, matchLocation tries a bearing-filtered search (matchOnRoute); after that it
 * searches forward from the last matched segment, bounded by how far the walker could have moved.
 * tempix, lastMatched and lmatched carry progress between calls, so setRoute must come before any
 * fix, and reset restarts from the first vertex. Fixes that stay off the route raise counters that
 * eventually flag the returned LocationMatch.
 */
package com.amap.api.navi.route;

import android.location.Location;

import com.amap.api.navi.b.NaviUtil;
import com.amap.api.navi.model.LocationMatch;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.WalkRoute;
import com.amap.api.navi.model.WalkStep;
import com.amap.api.navi.util.GeoUtils;
import com.autonavi.tbt.FrameForTBT;

import java.util.ArrayList;
import java.util.List;

public class RouteNaviController {
    private static RouteNaviController instance;
    // the direction (NaviUtil.direction) from the previous vertex to the next one, the match's e()
    private int distanceToNext = 0;
    /**
     * Counts fixes more than twice the threshold off the route since the last match; only a match
     * zeroes it.
     */
    private int droppedLocation = 0;
    /**
     * Counts fixes between one and two thresholds off the route; zeroed on a match or when it
     * flags the result.
     */
    private int deTrustCount = 0;
    private ArrayList guidePoints = new ArrayList();
    /**
     * -99 means no bearing has been taken yet, which makes updateBearing accept the next fix's
     * bearing whatever the speed.
     */
    private int lastBearing = -99;
    private NaviLatLng lastMatched = null;
    /**
     * Location.getTime() of the last matched fix; 0 means none, so the elapsed span stays 1
     * second.
     */
    private long lastMatchTime = 0;
    /**
     * Last result handed out; unmatched fixes reuse this object and only set its flag.
     */
    private LocationMatch lm = null;
    /**
     * Set by the first match and cleared only by reset(); while true the bearing search is
     * skipped.
     */
    private boolean lmatched = false;
    private boolean matchEnabled = false;
    private NaviLatLng matchedPoint = null;
    /**
     * Largest distance at which a foot point counts as on the route; onLocationChanged resets it
     * to 30 before every match.
     */
    private int matchThreshold = 30;
    private WalkRoute route = null;
    /**
     * Rolling buffer of recent fixes, newest last, holding at most six.
     */
    private ArrayList<Location> tLocations = new ArrayList();
    private int trustCount = 0;
    private FrameForTBT tbt;
    /**
     * Index of the route vertex that starts the segment of the last match; both searches begin on
     * that segment.
     */
    private int tempix = 0;
    /**
     * While true, matchLocation returns null for every fix.
     */
    boolean arrived = false;

    private RouteNaviController(FrameForTBT tbt) {
        this.tbt = tbt;
    }

    /**
     * Returns the first step whose inclusive vertex range d()..e() contains vertex index i, or -1
     * when none does or no route is set.
     */
    private int findStepIndex(int i) {
        if (this.route != null) {
            List s = this.route.e();
            for (int ix = 0; ix < s.size(); ix++) {
                int start1 = ((WalkStep) s.get(ix)).d();
                if (i <= ((WalkStep) s.get(ix)).e() && i >= start1) {
                    return ix;
                }
            }
        }
        return -1;
    }

    private int distanceFromRoute(NaviLatLng p) {
        // Integer.MAX_VALUE keeps the arrival check in matchLocation from ever firing when there
        // is no route or no route.b().
        if (this.route == null || this.route.b() == null) {
            return Integer.MAX_VALUE;
        }
        return GeoUtils.distance(p, this.route.b());
    }

    /**
     * Finds the nearest foot point on segments after vertex i whose direction agrees with the
     * newest fix's bearing, writing it into np and returning the index of the segment's start
     * vertex, or -1.
     */
    private int matchOnRoute(NaviLatLng np, int i, NaviLatLng nep, NaviLatLng orgp) {
        List itms = this.route.f();
        int s = itms.size();
        int minDis = 9999999;
        NaviLatLng ne = new NaviLatLng(nep.getLatitude(), nep.getLongitude());
        int resultIndex = -1;
        int rawLocSize = this.tLocations.size();
        // With fewer than five buffered fixes the bearing is not used, and the caller falls back
        // to the forward search.
        if (rawLocSize < 5) {
            resultIndex = -1;
        } else {
            float recentBear = ((Location) this.tLocations.get(rawLocSize - 1)).getBearing();
            recentBear = 360.0f - recentBear;
            if (recentBear < 0.0f) {
                recentBear += 360.0f;
            }
            for (int p = i + 1; p < s; p++) {
                NaviLatLng p1 = (NaviLatLng) itms.get(p - 1);
                NaviLatLng p2 = (NaviLatLng) itms.get(p);
                int dis;
                // only segments heading roughly along the recent bearing are matched; the
                // difference wraps around 360, so 358 and 2 lie 4 apart
                float turn = Math.abs(((float) NaviUtil.direction(p1.getLongitude(), p1.getLatitude(), p2.getLongitude(), p2.getLatitude())) - recentBear);
                if (!(Math.min(turn, 360.0f - turn) > 20.0f)) {
                    // The first segment starts at the last matched point ne, so only its remaining
                    // part is measured.
                    if (p == i + 1) {
                        p1 = ne;
                    }
                    NaviLatLng pedal = NaviUtil.footOnSegment(p1, p2, orgp);
                    dis = GeoUtils.distance(pedal, orgp);
                    // Using <= lets a later segment win a tie.
                    if (dis <= minDis) {
                        resultIndex = p - 1;
                        np.setLatitude(pedal.getLatitude());
                        np.setLongitude(pedal.getLongitude());
                    } else {
                        dis = minDis;
                    }
                } else {
                    dis = minDis;
                    p1 = ne;
                }
                ne = p1;
                minDis = dis;
            }
            // A nearest foot beyond the threshold rejects the whole search.
            if (GeoUtils.distance(np, orgp) > this.matchThreshold) {
                resultIndex = -1;
            }
        }
        return resultIndex;
    }

    /**
     * Only the first call's tbt is kept; later arguments are ignored.
     */
    public static synchronized RouteNaviController getInstance(FrameForTBT tbt) {
        if (instance == null) {
            instance = new RouteNaviController(tbt);
        }
        return instance;
    }

    /**
     * Returns a fresh LocationMatch on a match, the previous one (possibly flagged) or null when
     * off the route, and null after arrival.
     */
    private LocationMatch matchLocation(Location location, float speed) {
        if (this.route == null) {
            return null;
        }
        if (this.arrived) {
            return null;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        NaviLatLng orgp = new NaviLatLng(lat, lng);
        int offVal = 9999999;
        NaviLatLng np = new NaviLatLng();
        NaviLatLng lastMatchedTmp = null;
        if (this.lastMatched != null) {
            lastMatchedTmp = new NaviLatLng(this.lastMatched.getLatitude(), this.lastMatched.getLongitude());
        }
        int lasttempix = this.tempix;
        int pSt = this.tempix;
        List itms = this.route.f();
        int s = itms.size();
        // distance that may be covered per elapsed second, capped at 20
        int endIndex = (int) ((4.0f * speed) + 0.5d);
        if (endIndex > 20) {
            endIndex = 20;
        }
        boolean firstMatch = false;
        if (lastMatchedTmp == null) {
            // Without a previous match, the search starts from the vertex at tempix.
            NaviLatLng firstPoint = (NaviLatLng) itms.get(this.tempix);
            lastMatchedTmp = new NaviLatLng(firstPoint.getLatitude(), firstPoint.getLongitude());
            firstMatch = true;
        }
        NaviLatLng ne = new NaviLatLng(lastMatchedTmp.getLatitude(), lastMatchedTmp.getLongitude());
        int p2 = -1;
        if (!this.lmatched) {
            p2 = matchOnRoute(np, this.tempix, ne, orgp);
        }
        int timeSpan = 1;
        int nextIndex;
        if (p2 == -1) {
            // For example, a fix 3 seconds after the last match gives timeSpan 3, so at speed 2
            // the search stops once more than 24 has been walked.
            if (this.lastMatchTime != 0) {
                long seconds = (location.getTime() - this.lastMatchTime) / 1000;
                if (seconds > 1) {
                    timeSpan = (int) seconds;
                }
            }
            p2 = pSt;
            int curPnt = 0;
            nextIndex = -1;
            for (int p4 = this.tempix + 1; p4 < s; p4++) {
                NaviLatLng p1 = (NaviLatLng) itms.get(p4);
                NaviLatLng pedal = NaviUtil.footOnSegment(lastMatchedTmp, p1, orgp);
                // walked is the distance along the route from the last matched point to this foot
                // point.
                int walked = curPnt + GeoUtils.distance(lastMatchedTmp, pedal);
                int dis = GeoUtils.distance(pedal, orgp);
                if (dis <= offVal) {
                    p2 = p4 - 1;
                    nextIndex = p4;
                    np = pedal;
                } else {
                    dis = offVal;
                }
                // once matched, do not search further than could be travelled since the last fix
                if (this.lmatched && walked > timeSpan * endIndex) {
                    break;
                }
                curPnt = GeoUtils.distance(pedal, p1) + walked;
                offVal = dis;
                lastMatchedTmp = p1;
            }
        } else {
            nextIndex = p2 + 1;
        }
        int offRoute = GeoUtils.distance(np, orgp);
        // A match resets both off-route counters and advances tempix to the matched segment.
        if (offRoute <= this.matchThreshold) {
            this.lmatched = true;
            this.deTrustCount = 0;
            this.droppedLocation = 0;
            // After the first match the direction is measured from the previous tempix vertex
            // rather than the new one.
            int startIndex = firstMatch ? p2 : lasttempix;
            NaviLatLng previousMatched = this.lastMatched;
            this.tempix = p2;
            this.lastMatched = new NaviLatLng(np.getLatitude(), np.getLongitude());
            this.matchedPoint = new NaviLatLng(np.getLatitude(), np.getLongitude());
            NaviLatLng nlp = (NaviLatLng) itms.get(startIndex);
            NaviLatLng ne12 = (NaviLatLng) itms.get(nextIndex);
            this.distanceToNext = (int) NaviUtil.direction(nlp.getLongitude(), nlp.getLatitude(), ne12.getLongitude(), ne12.getLatitude());
            this.lastMatchTime = location.getTime();
            this.lm = new LocationMatch();
            this.lm.d(this.distanceToNext);
            this.lm.a(this.matchedPoint);
            this.lm.b(this.tempix);
            this.lm.a(findStepIndex(this.tempix));
            this.lm.a(false);
            this.lm.c((int) speed);
            // A matched point within 40 of route.b() ends matching: arrived is set, the frame is
            // told, and null is returned.
            if (distanceFromRoute(this.matchedPoint) < 40) {
                this.arrived = true;
                this.tbt.arriveWay(0);
                return null;
            }
            return this.lm;
        }
        // With threshold 30, offsets from 31 to 60 land here; the sixth in a row, and only after a
        // first match, flags the result.
        if (this.matchThreshold < offRoute && this.matchThreshold * 2 >= offRoute) {
            this.deTrustCount++;
            if (5 < this.deTrustCount && this.lmatched) {
                if (this.lm == null) {
                    this.lm = new LocationMatch();
                }
                this.deTrustCount = 0;
                this.lm.a(true);
            }
        } else {
            this.droppedLocation++;
            // Beyond twice the threshold, the second such fix since the last match flags the
            // result, or the first one when it is the only buffered fix.
            if (1 < this.droppedLocation || this.tLocations.size() == 1) {
                if (this.lm == null) {
                    this.lm = new LocationMatch();
                }
                this.deTrustCount = 0;
                this.lm.a(true);
            }
        }
        return this.lm;
    }

    private void updateBearing(float speed) {
        int Size = this.tLocations.size();
        // For example, speed 1 with three buffered fixes updates the bearing, while speed 1 with
        // six does not once a bearing exists.
        if ((speed > 3.0f || this.lastBearing == -99 || (Size < 5 && speed != 0.0f)) && Size > 0) {
            float b = ((Location) this.tLocations.get(Size - 1)).getBearing();
            if (b < 0.0f) {
                b += 360.0f;
            }
            this.lastBearing = Math.round(b > 360.0f ? b - 360.0f : b);
        }
    }

    private void addLocation(Location location) {
        // Removing before adding bounds the buffer at six fixes.
        if (this.tLocations.size() > 5) {
            this.tLocations.remove(0);
        }
        this.tLocations.add(location);
    }

    private void resetThreshold() {
        this.matchThreshold = 30;
    }

    /**
     * Returns null for a null location, a missing route or disabled matching.
     */
    public LocationMatch onLocationChanged(Location location, int type) {
        LocationMatch re = null;
        if (location != null) {
            if (this.route != null) {
                resetThreshold();
                addLocation(location);
                updateBearing(location.getSpeed());
                if (this.matchEnabled) {
                    re = matchLocation(location, location.getSpeed());
                }
            }
        }
        return re;
    }

    /**
     * Leaves arrived, the counters and the location buffer untouched.
     */
    public void reset() {
        this.lmatched = false;
        this.tempix = 0;
        this.lastMatched = null;
    }

    public void setRoute(WalkRoute route) {
        this.route = route;
        // route.f() must hold at least one vertex, since the first one seeds matchedPoint.
        List l = this.route.f();
        NaviLatLng n = (NaviLatLng) l.get(0);
        this.matchedPoint = new NaviLatLng(n.getLatitude(), n.getLongitude());
    }

    public void setMatchEnabled(boolean enabled) {
        this.matchEnabled = enabled;
    }

    public void clear() {
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }
}
