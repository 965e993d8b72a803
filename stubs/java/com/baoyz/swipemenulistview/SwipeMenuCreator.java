// Stand-in for SwipeMenuListView (com.baoyz, not served by Maven Central): fills a row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
