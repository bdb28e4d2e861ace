/*
 * Lists vote products as rows showing an image, the name, a "+count" label, an optional title
 * taken from extra, and a vote button. A tap on a selected product's button calls
 * VoteActivity.voteWithProduct directly. Any other product first gets a confirmation dialog
 * quoting getMoney, and voteForActivity runs only if the user confirms. Both click paths act only
 * when the host activity is a VoteActivity. Otherwise a tap does nothing.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ShopProduct;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.activity.VoteActivity;

import java.util.List;

public class VoteAdapter extends BaseAdapter {
	
	private BaseActivity activity;
	private List<ShopProduct> votes;
	
	LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	public VoteAdapter(BaseActivity activity, List<ShopProduct> votes) {
		super();
		this.activity = activity;
		this.votes = votes;
		imageLoader = ImageLoader.getInstance(this.activity.getApplicationContext());
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never reached with no data.
		return votes != null ? votes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return votes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VoteHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.vote_act_header_view, null);
			holder = new VoteHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_vote_product_title);
			holder.votesText = (TextView) convertView.findViewById(R.id.textView2);
			holder.votesCountText = (TextView) convertView.findViewById(R.id.textView3);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_vote_image);
			holder.voteButton = (Button) convertView.findViewById(R.id.button1);
			convertView.setTag(holder);
		} else {
			holder = (VoteHolder) convertView.getTag();
		}
		
		// Hidden on every bind and shown again only for a non-empty extra, so a recycled row does
		// not keep an earlier product's title.
		holder.title.setVisibility(View.GONE); //隐藏title
		
		if (votes != null && votes.size() > 0) {
			// Rows whose position falls outside the list are returned unfilled rather than
			// throwing.
			if(position < votes.size()) {
				ShopProduct product = votes.get(position);
				
				//显示title
				if(!TextUtils.isEmpty(product.extra)) {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(product.extra);
				}
				
				if(product.selected) {
					holder.voteButton.setBackgroundResource(R.drawable.vote_gold);
				} else {
					holder.voteButton.setBackgroundResource(R.drawable.vote_gold);
				}
				
				imageLoader.displayImage(product.getImage(), holder.image);
				
				holder.votesText.setText(product.getName());
				// For example, a vote count of 5 gives "+5" followed by the vote string.
				holder.votesCountText.setText("+" + product.getVoteNum()+convertView.getResources().getString(R.string.vote));
				holder.voteButton.setText(product.getButton());
				// A new listener bound to this row's product replaces the one left from any
				// earlier binding of the recycled view.
				holder.voteButton.setOnClickListener(new VoteClickListener(product));
				
				
			}
		}

		return convertView;
	}
	
	/**
	 * Holds the product of the row it was created for, so the click acts on that product even
	 * after the list scrolls.
	 */
	class VoteClickListener implements View.OnClickListener {
		private ShopProduct vote;
		
		public VoteClickListener(ShopProduct vote) {
			this.vote = vote;
		}
		
		public void onClick(View v) {
			// A selected product is voted without a payment prompt.
			if(vote.selected) {
				if(activity instanceof VoteActivity) {
					((VoteActivity) activity).voteWithProduct(vote);
				}
			} else {
				if(activity instanceof VoteActivity) {
					//弹出支付框
					new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.pay_vote)
							+ vote.getMoney() + activity.getString(R.string.pay_vote_money))
						.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((VoteActivity) activity).voteForActivity(vote);
							}
						}).setNegativeButton(R.string.negative, null).create().show();
				}
			}
		}
	}
	
	/**
	 * Stored in the row view's tag so recycled rows skip the view lookups.
	 */
	private class VoteHolder {
		private TextView title;
		private ImageView image;
		private TextView votesText;
		private TextView votesCountText;
		private Button voteButton;
	}

}
