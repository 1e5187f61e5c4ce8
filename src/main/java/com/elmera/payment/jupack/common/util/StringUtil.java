/*
 * Static helpers for money amounts and personal data shown in the payment screens. Amounts move
 * between yuan strings and whole fen as long values through BigDecimal with a factor of 100, and
 * are then formatted with two decimals. Card, phone and ID numbers are first grouped with spaces
 * and then masked with '*'. The masking skips spaces, so format first and cover second, as the
 * cover methods' index ranges expect. A few regex checks validate phone numbers, amounts and
 * passwords.
 */
package com.elmera.payment.jupack.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 字符串处理
 */
public class StringUtil {
    private static final BigDecimal big100 = new BigDecimal("100");

    public static long multiply100(String inputNumber) {
        BigDecimal bg = new BigDecimal(inputNumber);
        bg = bg.multiply(big100);
        // longValue drops any fraction left after scaling: "12.345" becomes 1234.5 and then 1234.
        return bg.longValue();
    }
    public static String divide100(long l) {
        DecimalFormat df = new DecimalFormat("0.00");
        // 1234 fen gives 12.34, printed as "12.34"; dividing by 100 always terminates, so divide
        // needs no scale or rounding mode.
        BigDecimal bigAmt = new BigDecimal(l+"");
        bigAmt = bigAmt.divide(big100);
        return df.format(bigAmt);
    }
    public static String divide100(float f) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Building from f+"" uses the float's short decimal text, not its binary value.
        // DecimalFormat rounds half-even, so 12.5f gives 0.125 and then "0.12".
        BigDecimal bigAmt = new BigDecimal(f+"");
        bigAmt = bigAmt.divide(big100);
        return df.format(bigAmt);
    }
    public static String insertComma(double amount){
        DecimalFormat decFor;
        // Only positive amounts get thousands grouping: 123456 fen gives "1,234.56", while -123456
        // gives "-1234.56".
        if(amount > 0){
            decFor= new DecimalFormat(",0.00");
        }else{
            decFor= new DecimalFormat("0.00");
        }
        BigDecimal bigAmt = new BigDecimal(amount);
        bigAmt = bigAmt.divide(big100);
        return decFor.format(bigAmt);
    }

    /**
     * Text containing "." throws DecimalPrecisionException. Otherwise commas are stripped and the
     * whole-yuan value is scaled to fen, e.g. "1,234" gives 123400.
     */
    public static Long delComma(String str){
        Long amt ;
        if(str.contains(".")){
            amt = 0L;
            throw new DecimalPrecisionException("参数未进行精度转换...");
        }else{
            String amount = str.replaceAll("[,.]", "");
            // new BigDecimal throws NumberFormatException for text that is empty or not numeric
            // once the commas are removed.
            amt = new BigDecimal(amount).multiply(big100).longValue();//分为单位，long

        }
        return amt;
    }


    //比较金额大小
    public static boolean isGreatThan( String payAmt,String accountAmt){
        BigDecimal bigPayAmt = new BigDecimal(payAmt);
        BigDecimal bigAccountAmt = new BigDecimal(accountAmt);
        // BigDecimal.compareTo ignores scale, so "10.0" against "10" counts as equal and gives
        // false; only a strictly larger payAmt gives true.
        if(bigPayAmt.compareTo(bigAccountAmt)==1){
            return true;
        }else{
            return false;
        }

    }

    public static double sub(String d1 , String d2){
        // Grouping commas are removed first: "1,000.50" minus "200" gives 800.5.
        d1 = d1.replace(",","");
        d2 = d2.replace(",","");
        BigDecimal bd1 = new BigDecimal(d1);
        BigDecimal bd2 = new BigDecimal(d2);
        return bd1.subtract(bd2).doubleValue();
    }

    public static String cutDate(String str){
        // Keeps the first ten characters, such as the date part of "2015-06-01 12:00:00"; shorter
        // text throws StringIndexOutOfBoundsException.
        return str.substring(0,10);
    }

    public static String cutUserName(String strUserName) {
        // Replaces the first two characters with "**": "abcd" becomes "**cd". Text shorter than
        // two characters throws.
        return "**" + strUserName.substring(2);
    }

    public static String formatMobileNo(String mobileNo) {
        StringBuilder str = new StringBuilder(mobileNo);

        int next = 3;
        int cnt = 0;
        int end = 0;
        // Only 11-character numbers are grouped, as 3-4-4: "13812345678" becomes "138 1234 5678".
        // Other lengths come back unchanged.
        if (str.length() == 11)
            end = 2;
        while (cnt != end) {
            str.insert(next, ' ');
            next += 5;
            cnt++;
        }
        return str.toString();
    }

    public static String formatIdentityCardNo(String str) {
        StringBuilder str2 = new StringBuilder(str);
        int next = 6;
        int cnt = 0;
        int end = 0;
        // An 18-character ID is split 6-6-6 by spaces inserted at 6 and 13; other lengths are left
        // as they are.
        if (str2.length() == 18)
            end = 2;
        while (cnt != end) {
            str2.insert(next, ' ');
            next += 7;
            cnt++;
        }
        return str2.toString();
    }

    public static String formatBankCardNo(String str) {
        StringBuilder str2 = new StringBuilder(str);
        int next = 4;
        int cnt = 0;
        int end = 0;
        // A 16-digit card becomes 4-4-4-4 and a 19-digit card becomes 4-4-4-4-3; spaces go in at
        // 4, 9, 14 and, for 19 digits, 19.
        if (str2.length() == 16)
            end = 3;
        else if (str2.length() == 19)
            end = 4;
        while (cnt != end) {
            str2.insert(next, ' ');
            next += 5;
            cnt++;
        }
        return str2.toString();
    }

    public static String coverUserName(String str) {
        StringBuilder str2 = new StringBuilder(str);
        int next = 0;
        // Masks every character except the last and keeps spaces: "张三丰" becomes "**丰". Empty or
        // one-character text is returned unchanged.
        int end = str2.length() - 1;
        while (next < end) {
            if (str2.charAt(next) != ' ')
                str2.setCharAt(next, '*');
            next++;
        }
        return str2.toString();
    }

    public static String coverMobileNo(String str) {
        StringBuilder str2 = new StringBuilder(str);
        int next = 3;
        // Keeps the first 3 and last 4 characters. "138 1234 5678" has end 9 and becomes "138 ****
        // 5678". The loop stops only on equality, so the input needs at least 7 characters.
        int end = str2.length() - 4;
        while (next != end) {
            if (str2.charAt(next) != ' ')
                str2.setCharAt(next, '*');
            next++;
        }
        return str2.toString();
    }

    public static String coverIdentityCardNo(String str) {
        StringBuilder str2 = new StringBuilder(str);
        int next = 3;
        // Keeps the first 3 characters and the last one; the < test leaves short input unchanged.
        int end = str2.length() - 1;
        while (next < end) {
            if (str2.charAt(next) != ' ')
                str2.setCharAt(next, '*');
            next++;
        }
        return str2.toString();
    }

    public static String coverBankCardNo(String str) {
        StringBuilder str2 = new StringBuilder(str);
        int next = 1;
        // Keeps the first character and the last 3. "6222 0212 3456 7890" becomes "6*** **** ****
        // *890". Input needs at least 4 characters for the != loop to stop.
        int end = str2.length() - 3;
        while (next != end) {
            if (str2.charAt(next) != ' ')
                str2.setCharAt(next, '*');
            next++;
        }
        return str2.toString();
    }

    public static boolean isMobileNum(String mobiles){
        // Eleven digits starting with 13x, 145, 147, 15x or 18x; "13812345678" matches.
        Pattern   p   =   Pattern.compile("^((13[0-9])|(147|145)|(15[0-9])|(18[0-9]))\\d{8}$");
        Matcher   m   =   p.matcher(mobiles);
        return   m.matches();
    }

    public static boolean isAmount(String amount){
        // Digits with at most one decimal point, such as "12", "12." or ".5"; a lone "." is no amount.
        return amount.matches("\\d+\\.?\\d*|\\.\\d+");
    }

    public static boolean validPassword(String password ){
        // Length 6 to 12 from letters, digits and underscore, because \w also covers exactly that
        // set.
        Pattern pattern =Pattern.compile("^[_0-9a-zA-Z]\\w{4,10}[_0-9a-zA-Z]$");
        Matcher m = pattern.matcher(password);
        return m.matches();
    }

}
