/*
 * Declares the Twitter 1.1 friendships endpoints for looking up, creating and destroying a follow
 * by screen name, and hands out an implementation of that interface obtained from the inherited b
 * call for the given session.
 */
package com.cybero.iscore.util;

import java.util.List;

public class TwitterFollow extends b.e.a.a.a.l {
    public interface FollowService {
        @f.s.e_2("/1.1/friendships/lookup.json")
        f.b_2<List<b.c.a.q>> lookup(@f.s.r("screen_name") String screenName);

        @f.s.m("/1.1/friendships/create.json")
        f.b_2<Object> follow(@f.s.r("screen_name") String screenName,
        							@f.s.r("follow") boolean follow);

        @f.s.m("/1.1/friendships/destroy.json")
        f.b_2<Object> unfollow(@f.s.r("screen_name") String screenName);
    }

    public TwitterFollow(b.e.a.a.a.u session) {
        super(session);
    }

    public FollowService getFollowService() {
        return b(FollowService.class);
    }
}
