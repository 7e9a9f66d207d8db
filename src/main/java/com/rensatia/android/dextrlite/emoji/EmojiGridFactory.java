/*
 * Builds one page of the emoji picker: a GridView of auto-fitting 50dp columns on a black
 * background, whose adapter is chosen by the category number given at construction. Categories 1
 * to 5 map to the symbol, nature, object, places and flag adapters. The recent list is set only by
 * the three-argument constructor and is handed unchanged to RecentEmojiAdapter. createView builds
 * a fresh grid and adapter on every call.
 */
package com.rensatia.android.dextrlite.emoji;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

import com.rensatia.android.dextrlite.emoji.adapter.EmoticonAdapter;
import com.rensatia.android.dextrlite.emoji.adapter.ObjectEmojiAdapter;
import com.rensatia.android.dextrlite.emoji.adapter.PlacesEmojiAdapter;
import com.rensatia.android.dextrlite.emoji.adapter.FlagEmojiAdapter;
import com.rensatia.android.dextrlite.emoji.adapter.NatureEmojiAdapter;
import com.rensatia.android.dextrlite.emoji.adapter.RecentEmojiAdapter;
import com.rensatia.android.dextrlite.emoji.adapter.SymbolEmojiAdapter;
import com.rensatia.android.dextrlite.emoji.recent.RecentEmoji;

import java.util.ArrayList;

public class EmojiGridFactory {
		private Context context;
		private int category;
		private ArrayList<RecentEmoji> recentItems;
		
		public EmojiGridFactory(Context context, int category) {
			
			this.context = context;
			this.category = category;
			
		}
		
		/**
		 * With the two-argument constructor recentItems stays null; category 0 still works because
		 * RecentEmojiAdapter's getCount catches the failure and reports 0 cells.
		 */
		public EmojiGridFactory(Context context, int category, ArrayList<RecentEmoji> items) {
			this(context, category);
			recentItems = items;
		}
		
		public View createView() {
			 PreferenceManager.getDefaultSharedPreferences(context);
			
			 
			 GridView gridView = new GridView(context);
			 
			 // 50dp is converted to pixels for the screen density, e.g. 100 px at density 2.0;
			 // AUTO_FIT then fits as many such columns as the width allows.
			 gridView.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()));
			 gridView.setNumColumns(GridView.AUTO_FIT);
			 
			 gridView.setBackgroundColor(context.getResources().getColor(android.R.color.black));
			 
			 // category 0 shows the recently used emoji, any unknown category falls back to emoticons
			 if(category==0) {
		        	gridView.setAdapter(new RecentEmojiAdapter(context,recentItems));
		        }else if(category==1) {
		        	gridView.setAdapter(new SymbolEmojiAdapter(context));
		        }else if(category==2) {
		        	gridView.setAdapter(new NatureEmojiAdapter(context));
		        }else if(category==3) {
		        	gridView.setAdapter(new ObjectEmojiAdapter(context));
		        }
		        else if(category==4) {
		        	gridView.setAdapter(new PlacesEmojiAdapter(context));
		        }
		        else if(category==5) {
		        	gridView.setAdapter(new FlagEmojiAdapter(context));
		        }else {
		        	gridView.setAdapter(new EmoticonAdapter(context));
		        }
			return gridView;
			
		}
		
	}
