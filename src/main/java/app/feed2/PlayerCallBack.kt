package app.feed2

/** The timeline screen as FeedAdapter's host; neither side calls a member yet. */
interface PlayerCallBack
