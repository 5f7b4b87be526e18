/*
 * Shows the signed-in user's own page as a list that switches between footprint posts and an album
 * laid out three thumbnails per row. onCreateView reads the cached user, starts the footprint and
 * album requests, then builds the header layout and the adapter. The two result callbacks rebuild
 * the shared lists and redraw the list. The isZuJi flag, flipped by the header's left and right
 * menu callbacks, decides which list the adapter counts and draws, which data goes to the map
 * overlay and which data the map screen gets. Footprint rows offer delete and edit through a
 * dialog, and tapping any picture opens the detail screen with the whole picture list and the
 * tapped index.
 */
package com.dralaro.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.apis.XiangCheAPI;
import com.dralaro.apis.ZuJiDeteleAPI;
import com.dralaro.apis.ZuJiListAPI;
import com.dralaro.layoutViews.WodeLayout;
import com.dralaro.smart_neimenggu.MapZJActivity;
import com.dralaro.smart_neimenggu.PicDetail2Activity;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.smart_neimenggu.ZuJiBianjiActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.PicDictToll;
import com.dralaro.utils.Utils;
import com.dralaro.values.PicInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.values.XiangCe2Bean;
import com.dralaro.values.XiangCeBean;
import com.dralaro.values.ZuJiBean;
import com.dralaro.values.ZuJiDataBean;
import com.dralaro.views.glide.GrildeCircleTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 ----我的 列表界面
 */

public class WodeListFragment extends Fragment implements ZuJiListAPI.OnZujiListener, XiangCheAPI.OnXiangCeListener
{

	private	ListView lv_wode;
	/**
	 * Flat list of footprints in server order; only the first entry of each date group carries a
	 * date string, which drives the date headings.
	 */
	private List<ZuJiDataBean> zuJiDataBeenList; // 足迹信息列表
	/**
	 * Album rows built by xiangCeResult, each holding up to three pictures; getCount uses its size
	 * in album mode.
	 */
	private List<XiangCe2Bean> xiangCeBeanList; // 相册信息列表
	/**
	 * One entry per album picture, in the same order the rows are filled, so row r, column c maps
	 * to index r*3+c here.
	 */
	private List<PicInfo> picInfos; // 大图数据
	/**
	 * Album list exactly as the callback delivered it; it is the data given to the map overlay and
	 * to the map screen in album mode.
	 */
	private List<XiangCeBean> xiangCeBeens;
	private WodeAdapter wodeAdapter;
	private UserInfo userInfo;
	private WodeLayout wodeLayout;
	/**
	 * Chooses which list the adapter reads; the menu callbacks change it and then redraw.
	 */
	private boolean isZuJi = true; // 是否是 足迹 false为相册

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view =	inflater.inflate(R.layout.fragment_wode_list, container, false);

		lv_wode = (ListView) view.findViewById(R.id.lv_wode);
		// The same cache entry is read again in userInfoChange; its token2 is sent with every
		// request this fragment makes.
		userInfo = (UserInfo) ACache.get(getContext().getApplicationContext(), "user").getAsObject("userInfo");

		refreshData();
		// The header gets onMenu, so its left, right and map buttons drive the mode switch and the
		// map screen.
		wodeLayout = new WodeLayout(this, getContext(), userInfo, inflater, onMenu);

		view.findViewById(R.id.iv_setting).setOnClickListener(wodeLayout); // 头像绑定监听

		zuJiDataBeenList = new ArrayList<>();
		xiangCeBeanList = new ArrayList<>();
		xiangCeBeens = new ArrayList<>();
		picInfos = new ArrayList<>();

		wodeAdapter = new WodeAdapter(inflater);
		lv_wode.setAdapter(wodeAdapter);

		lv_wode.addHeaderView(wodeLayout.getView());

		return	view;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData()
	{
		// Both requests use the same token and arguments and report back to this fragment through
		// zujiResult and xiangCeResult, which replace their lists.
		new ZuJiListAPI(userInfo.getToken2(), 1, 2000, this).request();
		new XiangCheAPI(userInfo.getToken2(), 1, 2000, this).request();
	}

	public void shouCangNum()
	{
		// Guards calls made before onCreateView has created the header.
		if(wodeLayout != null)
		{
			wodeLayout.shouCangNum();
		}
	}

	/**
	 * 用户信息变化 重新调取用户信息
	 */
	public void userInfoChange()
	{
		// Reloads the user from the cache so the header and the following requests use the changed
		// details and token.
		userInfo = (UserInfo) ACache.get(getContext().getApplicationContext(), "user").getAsObject("userInfo");
		wodeLayout.userInfoChange(userInfo);

		refreshData(); // 刷新数据
	}

	private class WodeAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		public WodeAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		@Override
		public int getCount()
		{
			// Album mode counts rows, not pictures: seven pictures give three rows.
			return isZuJi? zuJiDataBeenList.size() : xiangCeBeanList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Items are not exposed through the adapter; getView reads the fragment's lists
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view;

			if(isZuJi)
			{
				view = inflater.inflate(R.layout.item_zuji, null);

				TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
				ImageView iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				final ImageButton ib_gengduo = (ImageButton) view.findViewById(R.id.ib_gengduo);
				LinearLayout ll_grid = (LinearLayout) view.findViewById(R.id.ll_grid);
				TextView tv_addr = (TextView) view.findViewById(R.id.tv_addr);
				TextView tv_brief = (TextView) view.findViewById(R.id.tv_brief);

				final ZuJiDataBean zuJiDataBean = zuJiDataBeenList.get(position);

				// zujiResult sets a date only on the first footprint of each date group, so the
				// heading appears once above the group.
				if (zuJiDataBean.getDatestr() != null)
				{
					tv_date.setText(zuJiDataBean.getDatestr()); // 日期
					tv_date.setVisibility(View.VISIBLE);
				} else
				{
					tv_date.setVisibility(View.GONE);
				}

				Glide.with(getActivity()).load(zuJiDataBean.getHeadimg()) // 头像
						.transform(new GrildeCircleTransform(getActivity())).placeholder(R.mipmap.morentu_touxiang1)
						.error(R.mipmap.morentu_touxiang1).into(iv_touxiang);

				tv_name.setText(zuJiDataBean.getNickname()); // 名字

				tv_time.setText(zuJiDataBean.getPublish_at()); // 时间

				tv_addr.setText(zuJiDataBean.getArea()); // 地址

				tv_brief.setText(zuJiDataBean.getDescription()); // 简介

				// images holds comma-separated relative paths, so "a.jpg,b.jpg" gives two pictures
				// and a value without a comma gives one; both branches clear the grid before
				// picTool adds rows.
				if (!Utils.isEmpty(zuJiDataBean.getImages())) // 图片
				{
					if (zuJiDataBean.getImages().contains(","))
					{
						String[] pics = zuJiDataBean.getImages().split(",");
						ll_grid.removeAllViews();
						picTool(ll_grid, pics);
					} else
					{
						String[] pics = {zuJiDataBean.getImages()};
						ll_grid.removeAllViews();
						picTool(ll_grid, pics);
					}
				}

				// The dialog gets the bean itself, so delete and edit act on this row's footprint.
				ib_gengduo.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gengDuoDialog(zuJiDataBean); // 弹出更多Dialog
					}
				});

			} else
			{
				view = inflater.inflate(R.layout.item_xiangce, null);

				ImageView iv_xiangce1 = (ImageView) view.findViewById(R.id.iv_xiangce1);
				ImageView iv_xiangce2 = (ImageView) view.findViewById(R.id.iv_xiangce2);
				ImageView iv_xiangce3 = (ImageView) view.findViewById(R.id.iv_xiangce3);

				// X1 is always filled by xiangCeResult; X2 and X3 can be null only in the last row
				// when the picture count is not a multiple of three.
				XiangCe2Bean xiangCe2Bean = xiangCeBeanList.get(position);

				// 第一张
				Glide.with(WodeListFragment.this).load(PicDictToll.getUrl(xiangCe2Bean.getX1().getThumb_url(), 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_xiangce1);

				// 第二张
				if(xiangCe2Bean.getX2() != null)
				{
					Glide.with(WodeListFragment.this).load(PicDictToll.getUrl(xiangCe2Bean.getX2().getThumb_url(), 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_xiangce2);
					iv_xiangce2.setVisibility(View.VISIBLE);
				} else
				{
					// INVISIBLE rather than GONE keeps the empty slot's space, so the pictures in
					// a short last row keep their columns.
					iv_xiangce2.setVisibility(View.INVISIBLE);
				}

				// 第三张
				if(xiangCe2Bean.getX3() != null)
				{
					Glide.with(WodeListFragment.this).load(PicDictToll.getUrl(xiangCe2Bean.getX3().getThumb_url(), 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_xiangce3);
					iv_xiangce3.setVisibility(View.VISIBLE);
				} else
				{
					iv_xiangce3.setVisibility(View.INVISIBLE);
				}

				// 第一张点击
				final int index = position;
				iv_xiangce1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getContext(), PicDetail2Activity.class);
						intent.putExtra("infos", (Serializable) picInfos);
						// Example: the first picture of row 2 opens picInfos at 2*3 = 6, the
						// seventh album picture, because rows are filled in the same order as
						// picInfos.
						intent.putExtra("index", index * 3);
						getContext().startActivity(intent);
					}
				});


				// 第二张点击
				iv_xiangce2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getContext(), PicDetail2Activity.class);
						intent.putExtra("infos", (Serializable) picInfos);
						intent.putExtra("index", index * 3 + 1);
						getContext().startActivity(intent);
					}
				});

				// 第三张点击
				iv_xiangce3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getContext(), PicDetail2Activity.class);
						intent.putExtra("infos", (Serializable) picInfos);
						intent.putExtra("index", index * 3 + 2);
						getContext().startActivity(intent);
					}
				});
			}

			return	view;
		}

		/**
		 * The order of items sets the meaning of which: 0 deletes, 1 edits, 2 only closes the
		 * dialog.
		 */
		private void gengDuoDialog(final ZuJiDataBean zuJiDataBean)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			final String[] items = {"删除", "编辑", "取消"};
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0:
							// Deletion is sent to the server first; the local list changes only
							// when the callback reports code 1.
							new ZuJiDeteleAPI(userInfo.getToken2(), zuJiDataBean.getId(), new ZuJiDeteleAPI.OnZujiDeteleListener()
							{
								@Override
								public void zujiDetele(int code)
								{
									if(code == 1)
									{
										// The next footprint of the same date takes over its heading.
										int next = zuJiDataBeenList.indexOf(zuJiDataBean) + 1;
										// Example: with A dated "d" followed by B with no date,
										// deleting A gives "d" to B so the group keeps its
										// heading; a next entry with its own date starts another
										// group and is left alone.
										if(next < zuJiDataBeenList.size() && zuJiDataBeenList.get(next).getDatestr() == null)
										{
											zuJiDataBeenList.get(next).setDatestr(zuJiDataBean.getDatestr());
										}
										// Removed after the heading is handed on, because indexOf
										// needs the bean still in the list to find its successor.
										zuJiDataBeenList.remove(zuJiDataBean);
										wodeAdapter.notifyDataSetChanged();
										Utils.showToast(getContext(), "足迹删除成功");
									} else
									{
										Utils.showToast(getContext(), "足迹删除失败，请稍后重试");
									}
								}
							}).request();
							break;
						case 1:
							Intent intent = new Intent(getContext(), ZuJiBianjiActivity.class);
							// Passes the whole bean to the edit screen as an extra.
							intent.putExtra("data", zuJiDataBean);
							startActivity(intent);
							break;
						case 2:
							break;
					}
				}
			});

			builder.create().show();
		}

		/**
		 * 显示图片方法
		 * @param pics
		 */
		private void picTool(LinearLayout ll, String[] pics)
		{
			// This local list hides the picInfos field; it holds every path of this footprint with
			// the file host prefix, so the detail index equals the position in pics.
			List<PicInfo> picInfos = new ArrayList<>();

			for(String p : pics) // 大图数据集
			{
				picInfos.add(new PicInfo(Values.FILE_HOST() + p, false));
			}

			int size = pics.length;

			// Pictures are laid out in up to three rows of three, each row a fresh view_zuji_pic3;
			// slot k of row r shows pics[r*3+k] and opens the detail screen at that same index.
			if(size > 0)
			{
				View view = inflater.inflate(R.layout.view_zuji_pic3, null);
				ImageView iv_pic1 = (ImageView) view.findViewById(R.id.iv_pic1);
				ImageView iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
				ImageView iv_pic3 = (ImageView) view.findViewById(R.id.iv_pic3);
				Glide.with(WodeListFragment.this).
						load(PicDictToll.getUrl(Values.FILE_HOST() + pics[0], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic1);
				iv_pic1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getContext(), PicDetail2Activity.class);
						intent.putExtra("infos", (Serializable) picInfos);
						intent.putExtra("index", 0);
						getContext().startActivity(intent);
					}
				});

				if (size > 1)
				{
					// Second and third slots are made visible only when their picture exists;
					// otherwise they keep whatever visibility the row layout gives them.
					iv_pic2.setVisibility(View.VISIBLE);
					Glide.with(WodeListFragment.this).
							load(PicDictToll.getUrl(Values.FILE_HOST() + pics[1], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic2);
					iv_pic2.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getContext(), PicDetail2Activity.class);
							intent.putExtra("infos", (Serializable) picInfos);
							intent.putExtra("index", 1);
							getContext().startActivity(intent);
						}
					});
				}
				if (size > 2)
				{
					iv_pic3.setVisibility(View.VISIBLE);
					Glide.with(WodeListFragment.this).
							load(PicDictToll.getUrl(Values.FILE_HOST() + pics[2], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic3);
					iv_pic3.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getContext(), PicDetail2Activity.class);
							intent.putExtra("infos", (Serializable) picInfos);
							intent.putExtra("index", 2);
							getContext().startActivity(intent);
						}
					});
				}

				ll.addView(view);
			}

			// Example: five pictures fill the first row, and this second row shows pics[3] and
			// pics[4] with its third slot unused.
			if (size > 3)
			{
				View view = inflater.inflate(R.layout.view_zuji_pic3, null);
				ImageView iv_pic1 = (ImageView) view.findViewById(R.id.iv_pic1);
				ImageView iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
				ImageView iv_pic3 = (ImageView) view.findViewById(R.id.iv_pic3);
				Glide.with(WodeListFragment.this).
						load(PicDictToll.getUrl(Values.FILE_HOST() + pics[3], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic1);
				iv_pic1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getContext(), PicDetail2Activity.class);
						intent.putExtra("infos", (Serializable) picInfos);
						intent.putExtra("index", 3);
						getContext().startActivity(intent);
					}
				});

				if (size > 4)
				{
					iv_pic2.setVisibility(View.VISIBLE);
					iv_pic2.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getContext(), PicDetail2Activity.class);
							intent.putExtra("infos", (Serializable) picInfos);
							intent.putExtra("index", 4);
							getContext().startActivity(intent);
						}
					});
					Glide.with(WodeListFragment.this).
							load(PicDictToll.getUrl(Values.FILE_HOST() + pics[4], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic2);
				}
				if (size > 5)
				{
					iv_pic3.setVisibility(View.VISIBLE);
					iv_pic3.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getContext(), PicDetail2Activity.class);
							intent.putExtra("infos", (Serializable) picInfos);
							intent.putExtra("index", 5);
							getContext().startActivity(intent);
						}
					});
					Glide.with(WodeListFragment.this).
							load(PicDictToll.getUrl(Values.FILE_HOST() + pics[5], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic3);
				}

				ll.addView(view);
			}

			// At most nine pictures appear in the grid; any further paths are still in picInfos
			// and can be reached by paging in the detail screen.
			if (size > 6)
			{
				View view = inflater.inflate(R.layout.view_zuji_pic3, null);
				ImageView iv_pic1 = (ImageView) view.findViewById(R.id.iv_pic1);
				ImageView iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
				ImageView iv_pic3 = (ImageView) view.findViewById(R.id.iv_pic3);
				Glide.with(WodeListFragment.this).
						load(PicDictToll.getUrl(Values.FILE_HOST() + pics[6], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic1);
				iv_pic1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getContext(), PicDetail2Activity.class);
						intent.putExtra("infos", (Serializable) picInfos);
						intent.putExtra("index", 6);
						getContext().startActivity(intent);
					}
				});

				if (size > 7)
				{
					iv_pic2.setVisibility(View.VISIBLE);
					iv_pic2.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getContext(), PicDetail2Activity.class);
							intent.putExtra("infos", (Serializable) picInfos);
							intent.putExtra("index", 7);
							getContext().startActivity(intent);
						}
					});
					Glide.with(WodeListFragment.this).
							load(PicDictToll.getUrl(Values.FILE_HOST() + pics[7], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic2);
				}
				if (size > 8)
				{
					iv_pic3.setVisibility(View.VISIBLE);
					iv_pic3.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getContext(), PicDetail2Activity.class);
							intent.putExtra("infos", (Serializable) picInfos);
							intent.putExtra("index", 8);
							getContext().startActivity(intent);
						}
					});
					Glide.with(WodeListFragment.this).
							load(PicDictToll.getUrl(Values.FILE_HOST() + pics[8], 180)).thumbnail(0.2f).error(R.mipmap.morentu108).placeholder(R.mipmap.morentu108).into(iv_pic3);
				}
				ll.addView(view);
			}
		}
	}

	@Override
	public void zujiResult(boolean success, List<ZuJiBean> result)
	{
		// Cleared before success is checked, so a failed request leaves the footprint list empty.
		zuJiDataBeenList.clear();
		if(success)
		{
			for (ZuJiBean bean : result)
			{
				String dateStr = bean.getDatestr();
				// Each group's first entry takes the group's date; this needs every group to have
				// at least one entry.
				ZuJiDataBean zuJiDataBean = bean.getDatas().get(0);
				zuJiDataBean.setDatestr(dateStr);
				// 每组第一条带上日期，列表中只在该条显示日期
				zuJiDataBeenList.addAll(bean.getDatas());
			}
		}

		// The map overlay is replaced only while footprint mode is on screen; otherwise onLeft
		// loads it when the user switches back.
		if(isZuJi)
		{
			wodeLayout.putOverlay(zuJiDataBeenList, true);
		}
		wodeAdapter.notifyDataSetChanged();
	}

	@Override
	public void xiangCeResult(boolean success, List<XiangCeBean> xiangCeBeans)
	{
		if(success) // 获取成功
		{
			// Keeps the delivered list itself as the raw album data for the overlay and the map
			// screen.
			xiangCeBeens = xiangCeBeans;
			xiangCeBeanList.clear();
			picInfos.clear();
			for(XiangCeBean xc : xiangCeBeans) // 第一次循环，获取大图列表
			{
				// Album detail entries use thumb_url exactly as received, without the file host
				// prefix that footprint pictures get.
				PicInfo picInfo = new PicInfo(xc.getThumb_url(), false);
				picInfos.add(picInfo);
			}

			if(xiangCeBeans != null && xiangCeBeans.size() > 0)
			{
				// 进入第二次循环整理格式
				int size = xiangCeBeans.size() / 3;
				for(int i = 0; i < size; i++)
				{
					XiangCe2Bean xiangCe2Bean = new XiangCe2Bean();
					xiangCe2Bean.setX1(xiangCeBeans.get(i * 3));
					xiangCe2Bean.setX2(xiangCeBeans.get(i * 3 + 1));
					xiangCe2Bean.setX3(xiangCeBeans.get(i * 3 + 2));
					xiangCeBeanList.add(xiangCe2Bean);
				}

				// The rest go into one short row: with eight pictures the remainder is 2, so X1 is
				// item 6 and X2 item 7; with seven, X1 is item 6 alone.
				int yushu = xiangCeBeans.size() % 3; // 处理余数
				if(yushu != 0)
				{
					XiangCe2Bean xiangCe2Bean = new XiangCe2Bean();
					if(yushu == 1)
					{
						xiangCe2Bean.setX1(xiangCeBeans.get(xiangCeBeans.size() - 1));
					} else if(yushu == 2)
					{
						xiangCe2Bean.setX1(xiangCeBeans.get(xiangCeBeans.size() - 2));
						xiangCe2Bean.setX2(xiangCeBeans.get(xiangCeBeans.size() - 1));
					}
					xiangCeBeanList.add(xiangCe2Bean);
				}
			}
		} else // 获取失败
		{
			// On failure the raw list and the rows are emptied, so the list and the overlay show
			// no album pictures.
			if(xiangCeBeens != null) // 清空数据
			{
				xiangCeBeens.clear();
			}

			if(xiangCeBeanList != null)
			{
				xiangCeBeanList.clear();
			}
		}

		// Same rule as for footprints: the overlay changes only while album mode is showing.
		if(!isZuJi)
		{
			wodeLayout.putOverlay(xiangCeBeens, false);
		}
		wodeAdapter.notifyDataSetChanged();
	}

	// 地图选择监听
	private WodeLayout.OnMenuClickListener onMenu = new WodeLayout.OnMenuClickListener()
	{
		@Override
		public void onLeft()
		{
			// Flag first, then overlay and redraw, so getCount and getView read the footprint
			// list.
			isZuJi = true; // 设置数据切换
			wodeLayout.putOverlay(zuJiDataBeenList, true); // 重置地图覆盖物
			wodeAdapter.notifyDataSetChanged();
		}

		@Override
		public void onRight()
		{
			isZuJi = false;
			// Switches to album mode, replacing the overlay with the raw album list and redrawing
			// the rows.
			wodeLayout.putOverlay(xiangCeBeens, false);
			wodeAdapter.notifyDataSetChanged();
		}

		@Override
		public void onMap()
		{
			Intent intent = new Intent(getContext(), MapZJActivity.class);
			// The map screen gets the mode flag and the list matching it, so both show the same
			// data set.
			intent.putExtra("isZuJi", isZuJi);
			if(isZuJi)
			{
				intent.putExtra("data", (Serializable) zuJiDataBeenList); // 获取足迹数据列表
			} else
			{
				intent.putExtra("data",(Serializable) xiangCeBeens); // 获取相册数据列表
			}
			startActivity(intent);
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
