/*
 * Covers a paid download: price, balance and total for payment, the book id and object on success,
 * an error status and message, and a buy result with request and result codes.
 */
package com.alretec.reader.callback2;

public interface DownloadPaymentCallback
{
    void onPayment(String price, String balance, int total);

    void onDownloadSuccess(String bookId, Object book);

    void onDownloadError(int oriStatus, String oriMsg);

    void onBuy(String title, int requestCode, int resultCode, Object object);
}
