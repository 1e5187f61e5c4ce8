/*
 * Maps a short bank code to the drawable resource of that bank's logo, so a bank list can show an
 * icon for each card.
 */
package com.elmera.payment.jupack.common.util;

import com.elmera.payment.jupack.R;

public class BankImage {
    public static int getBankImageId(String bankCode){
        // Stays 0 for any code not listed; 0 is never a valid resource id, so callers should check
        // for it before using the result as an image.
        int imageId = 0;
        // Matching is exact and case-sensitive, so "abc" gives 0; a null code makes the String
        // switch throw NullPointerException.
        switch (bankCode){
            case "ABC":  imageId = R.drawable.abc;//农业银行
                break;
            case "BOC":  imageId = R.drawable.boc;//中国银行
                break;
            case "CCB":  imageId = R.drawable.ccb;//建设银行
                break;
            case "CEB":  imageId = R.drawable.ceb;//光大银行
                break;
            case "CGB":  imageId = R.drawable.cgb;//广发银行
                break;
            case "CIB":  imageId = R.drawable.cib;//兴业银行
                break;
            case "CMB":  imageId = R.drawable.cmb;//招商银行
                break;
            case "HXB":  imageId = R.drawable.hxb;//华夏银行
                break;
            case "PAB":  imageId = R.drawable.pab;//平安银行
                break;
            case "BOCM": imageId = R.drawable.bocm;//交通银行
                break;
            case "CMBC": imageId = R.drawable.cmbc;//民生银行
                break;
            case "ICBC": imageId = R.drawable.icbc;//工商银行
                break;
            case "PSBC": imageId = R.drawable.psbc;//邮政储蓄
                break;
            case "CITIC": imageId = R.drawable.citic;//中信银行
                break;
            default:
                break;
        }
        return imageId;
    }
}
