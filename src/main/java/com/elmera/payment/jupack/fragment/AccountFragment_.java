package com.elmera.payment.jupack.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.widget.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views by id and sends each click to the AccountFragment method of the same name, then
 * calls initView. Create it through builder() so this binding happens.
 */
public final class AccountFragment_ extends AccountFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in while init_ registers the listener, so the
        // registration lands on it. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // There is no content view before onCreateView or after onDestroyView, so lookups return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins. Otherwise the layout is inflated unattached,
        // because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_account, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so findViewById returns null once the view is torn down.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, so every lookup in onViewChanged can find its id.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AccountFragment_.FragmentBuilder_ builder() {
        return new AccountFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave a field null. The click wiring below skips null fields.
        header_photo = ((CircleImageView) hasViews.findViewById(R.id.header_photo));
        tvAccountAmount = ((TextView) hasViews.findViewById(R.id.tvAccountAmount));
        relUserAsset = ((LinearLayout) hasViews.findViewById(R.id.relUserAsset));
        tvUserName = ((TextView) hasViews.findViewById(R.id.tvUserName));
        tvMobileNo = ((TextView) hasViews.findViewById(R.id.tvMobileNo));
        relPwdManger = ((LinearLayout) hasViews.findViewById(R.id.relPwdManger));
        tvBankCardNum = ((TextView) hasViews.findViewById(R.id.tvBankCardNum));
        relBankCard = ((LinearLayout) hasViews.findViewById(R.id.relBankCard));
        btLogout = ((LinearLayout) hasViews.findViewById(R.id.btLogout));
        relUserInfo = ((LinearLayout) hasViews.findViewById(R.id.relUserInfo));
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        ivRight = ((ImageView) hasViews.findViewById(R.id.ivRight));
        relPaymentLimit = ((LinearLayout) hasViews.findViewById(R.id.relPaymentLimit));
        relTransfer = ((LinearLayout) hasViews.findViewById(R.id.relTransfer));
        relMessage = ((LinearLayout) hasViews.findViewById(R.id.relMessage));
        relRecharge = ((LinearLayout) hasViews.findViewById(R.id.relRecharge));
        user_address = ((LinearLayout) hasViews.findViewById(R.id.user_address));
        user_order = ((LinearLayout) hasViews.findViewById(R.id.user_order));
        if (user_order!= null) {
            user_order.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    user_order();
                }
            });
        }
        if (user_address!= null) {
            user_address.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    user_address();
                }
            });
        }
        if (relUserAsset!= null) {
            relUserAsset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    relUserAsset();
                }
            });
        }
        if (relPaymentLimit!= null) {
            relPaymentLimit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    relPaymentLimit();
                }
            });
        }
        if (btLogout!= null) {
            btLogout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    btLogout();
                }
            });
        }
        if (relPwdManger!= null) {
            relPwdManger.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    relPwdManger();
                }
            });
        }
        if (relUserInfo!= null) {
            relUserInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    relUserInfo();
                }
            });
        }
        if (header_photo!= null) {
            header_photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    header_photo();
                }
            });
        }
        if (relBankCard!= null) {
            relBankCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    relBankCard();
                }
            });
        }
        if (relRecharge!= null) {
            relRecharge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    relRecharge();
                }
            });
        }
        if (relTransfer!= null) {
            relTransfer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    relTransfer();
                }
            });
        }
        if (relMessage!= null) {
            relMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    relMessage();
                }
            });
        }
        if (ivRight!= null) {
            ivRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ivRight();
                }
            });
        }
        // Must run last, because initView reads tvTitle, header_photo and btLogout, which are only
        // set above.
        initView();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<AccountFragment_.FragmentBuilder_, AccountFragment> {


        @Override
        public AccountFragment build() {
            AccountFragment_ fragment_ = new AccountFragment_();
            // Arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
