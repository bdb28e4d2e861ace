/*
 * Keeps the app's unread and pending counters in one lazily created shared instance, reached only
 * through getInstance because the constructor is private. Setters store each count. getTotalBadge
 * and getPrimaryBadge fold different subsets into a badge label that is null below 1 and "99+"
 * above 99, and getPendingTotal covers the order-side fields. The nested ChatCounts object holds
 * four more tallies that both badge methods add through computeTotal.
 */
package com.alsania.model;

import java.util.Date;

public class BadgeCounter {

	private Date updateTime;
	private String summary;
	private String hint;
	private int chatCount = 0;
	private int friendCount = 0;
	private int fansCount = 0;
	private int visitCount = 0;
	private int giftCount = 0;
	private int noticeCount = 0;
	private int likeCount = 0;
	private int mentionCount = 0;
	private int replyCount = 0;

	private int followCount = 0;

	/**
	 * Created together with the singleton and never replaced, so callers update it in place
	 * through getCounts; clear leaves its four tallies untouched.
	 */
	private ChatCounts counts = new ChatCounts();
	private int refundCount;
	private int orderCount;
	private int pendingPayments;
	private int inviteCount;
	private int pendingOrders;
	private GroupInfo config;

	/**
	 * An inner, non-static class, so each instance is tied to the BadgeCounter that created it.
	 */
	public class ChatCounts {

		private int messages = 0;
		private int comments = 0;
		private int praises = 0;
		private int follows = 0;
		private int total = 0;

		public int getMessages() {
			return messages;
		}

		public void setMessages(int messages) {
			this.messages = messages;
		}

		public int getComments() {
			return comments;
		}

		public void setComments(int comments) {
			this.comments = comments;
		}

		public int getPraises() {
			return praises;
		}

		public void setPraises(int praises) {
			this.praises = praises;
		}

		public int getFollows() {
			return follows;
		}

		public void setFollows(int follows) {
			this.follows = follows;
		}

		/**
		 * Recomputes total and stores it on each call instead of reading the stored field, so
		 * setter changes show up the next time a badge is built. With 2 messages, 1 comment, 0
		 * praises and 3 follows, it returns 6.
		 */
		public int computeTotal() {
			return this.total = this.messages + this.praises + this.follows
					+ this.comments;
		}

	}

	private static BadgeCounter instance = null;

	private BadgeCounter() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * all counters here are shared by every caller.
	 */
	public static BadgeCounter getInstance() {
		if (instance == null) {
			instance = new BadgeCounter();
		}
		return instance;
	}

	public String getSummary() {
		return summary;
	}

	public void setChatCount(int chatCount) {
		this.chatCount = chatCount;
	}

	public void setConfig(GroupInfo config) {
		this.config = config;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public ChatCounts getCounts() {
		return counts;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	/**
	 * Sums every counter field except pendingOrders and pendingPayments, plus the ChatCounts
	 * total.
	 */
	public String getTotalBadge() {
		
		int total = 0;
		total += this.chatCount + this.friendCount + this.fansCount
				+ this.visitCount + this.giftCount + this.likeCount
				+ this.noticeCount + this.mentionCount + this.replyCount
				+ this.followCount;
		total += this.counts.computeTotal();
		total += this.orderCount;
		total += this.refundCount;
		total += this.inviteCount;

		// Label rule: a total of 0 or below gives null, 1 to 99 give the number as text such as
		// "42", and 100 or more give "99+".
		if(total < 1) {
			return null;
		} else if (total > 99) {
			return "99+";
		} else {
			return "" + total;
		}
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	/**
	 * Narrower badge from chatCount, followCount, giftCount and the ChatCounts total only, with the
	 * same null and "99+" rules.
	 */
	public String getPrimaryBadge() {

		int total = 0;
		// With chatCount 3, followCount 0, giftCount 1 and a ChatCounts total of 2, the total is 6
		// and the label is "6", whatever fansCount or orderCount hold.
		total += this.chatCount + this.followCount + this.giftCount;
		total += this.counts.computeTotal();

		if (total < 1) {
			return null;
		} else if (total > 99) {
			return "99+";
		} else {
			return "" + total;
		}
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * Zeroes eleven top-level counters but not orderCount, inviteCount, pendingOrders,
	 * pendingPayments or the ChatCounts tallies. getTotalBadge can therefore still return a label
	 * right after clear when orderCount, inviteCount or ChatCounts are non-zero.
	 */
	public void clear() {
		this.setChatCount(0);
		this.setFriendCount(0);
		this.setFansCount(0);
		this.setVisitCount(0);
		this.setGiftCount(0);
		this.setLikeCount(0);
		this.setNoticeCount(0);
		this.setMentionCount(0);
		this.setReplyCount(0);
		this.setFollowCount(0);
		this.setRefundCount(0);
	}

	public void setMentionCount(int mentionCount) {
		this.mentionCount = mentionCount;
	}

	/**
	 * Covers pendingOrders and pendingPayments, the two fields getTotalBadge leaves out.
	 */
	public int getPendingTotal() {
		return this.pendingOrders + this.pendingPayments;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public void setRefundCount(int refundCount) {
		this.refundCount = refundCount;
	}

	public void setInviteCount(int inviteCount) {
		this.inviteCount = inviteCount;
	}

	public void setPendingOrders(int pendingOrders) {
		this.pendingOrders = pendingOrders;
	}

	public void setPendingPayments(int pendingPayments) {
		this.pendingPayments = pendingPayments;
	}

	public String getHint() {
		return hint;
	}
}
