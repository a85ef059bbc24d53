/*
 * Holds one View; View is an inner class, so creating one needs an enclosing ViewOpen instance.
 */
package com.cydatix.yingqiu.plugins;

public class ViewOpen {
    public View view;

    public class View {
        public String name;
        public long matchId;
        public long postId;
        public String barId;
        public String tabIndex;
    }

}
