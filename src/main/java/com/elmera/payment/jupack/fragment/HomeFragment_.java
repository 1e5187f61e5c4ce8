package com.elmera.payment.jupack.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.widget.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current so that init_ registers this fragment on it. The previous
        // one is restored afterwards, so any other notifier active at this point is left as it
        // was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Registration happens before super.onCreate, so the listener is in place before any view
        // is created.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // This returns null before onCreateView and after onDestroyView. Lookups made then find no
        // view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's own onCreateView returns null unless overridden, so fragment_home is normally
        // inflated here. attachToRoot is false because the container adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The reference is cleared first, so lookups during teardown return null instead of
        // touching a destroyed view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once the view exists, onViewChanged is triggered. That binds the fields and then runs
        // initData.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeFragment_ .FragmentBuilder_ builder() {
        // The builder collects arguments and creates a HomeFragment_ with them.
        return new HomeFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btQrCode = ((Button) hasViews.findViewById(R.id.btQrCode));
        relRecharge = ((RelativeLayout) hasViews.findViewById(R.id.relRecharge));
        tvFavorableTag = ((TextView) hasViews.findViewById(R.id.tvFavorableTag));
        relFavorable = ((RelativeLayout) hasViews.findViewById(R.id.relFavorable));
        txUserName = ((TextView) hasViews.findViewById(R.id.txUserName));
        txPhoneNum = ((TextView) hasViews.findViewById(R.id.txPhoneNum));
        linTrade = ((RelativeLayout) hasViews.findViewById(R.id.linTrade));
        txBusiness = ((TextView) hasViews.findViewById(R.id.txBusiness));
        linUserInfo = ((LinearLayout) hasViews.findViewById(R.id.linUserInfo));
        relMessage = ((RelativeLayout) hasViews.findViewById(R.id.relMessage));
        btRichScan = ((Button) hasViews.findViewById(R.id.btRichScan));
        txDate = ((TextView) hasViews.findViewById(R.id.txDate));
        btMore = ((Button) hasViews.findViewById(R.id.btMore));
        txStatus = ((TextView) hasViews.findViewById(R.id.txStatus));
        tvMessageTag = ((TextView) hasViews.findViewById(R.id.tvMessageTag));
        linFastPay = ((LinearLayout) hasViews.findViewById(R.id.linFastPay));
        ivHeadPhoto = ((CircleImageView) hasViews.findViewById(R.id.ivHeadPhoto));
        ivFastPay = ((ImageView) hasViews.findViewById(R.id.ivFastPay));
        txAmount = ((TextView) hasViews.findViewById(R.id.txAmount));
        relTransfer = ((RelativeLayout) hasViews.findViewById(R.id.relTransfer));
        {
            View view = hasViews.findViewById(R.id.ivHeadPhoto);
            // An id missing from the layout is skipped here instead of throwing. The matching
            // field above is then null.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.ivHeadPhoto();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relRecharge);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.relRecharge();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relTransfer);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.relTransfer();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.linTrade);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.linTrade();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ivFastPay);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.ivFastPay();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relMessage);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.relMessage();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btRichScan);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.btRichScan();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btQrCode);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.btQrCode();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.linUserInfo);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.linUserInfo();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relFavorable);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.relFavorable();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btMore);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_ .this.btMore();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.linFastPay);
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {


                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        HomeFragment_ .this.linFastPay();
                        // Returning true consumes every motion event on the panel, not just the
                        // first. linFastPay therefore runs for each event of a gesture, and
                        // nothing behind the panel receives it.
                        return true;
                    }

                }
                );
            }
        }
        initData();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HomeFragment_ .FragmentBuilder_ , HomeFragment>
    {


        @Override
        public HomeFragment build() {
            HomeFragment_ fragment_ = new HomeFragment_();
            // args holds whatever was set on the builder and becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
