/*
 * Holds the QR code text for a QR-code bind. Its Builder's copy constructor also carries over the
 * timeout and trace node, so an existing info can be adjusted and rebuilt.
 */
package com.galdarix.uhome.usdk.bind;

public class QRCodeBindInfo extends BindInfo {

    /** 二维码信息 */
    private String mQRCode;

    public String getQRCode() {
        return mQRCode;
    }

    /**
     * Builder for QRCodeBindInfo.
     */
    public static final class Builder extends BindInfo.BindInfoBuilder<Builder> {
        /** 二维码信息 */
        private String mQRCode = null;

        public Builder() {}

        /**
         * 拷贝构造函数
         *
         * @param qrCodeBindInfo 被拷贝的绑定信息
         */
        public Builder(QRCodeBindInfo qrCodeBindInfo) {
            // 二维码
            mQRCode = qrCodeBindInfo.mQRCode;
            mTimeout = qrCodeBindInfo.getTimeout();
            mCsNode = qrCodeBindInfo.getAppCsNode();
        }

        /**
         * 传递二维码信息
         *
         * @param qrCode 二维码内容
         */
        public Builder code(final String qrCode) {
            // Stored as given, with no trimming or validation, so null or empty text passes
            // through to the bind task.
            mQRCode = qrCode;
            return this;
        }

        /**
         * 客户端拿到之后直接使用这个获得QRCodeBindInfo类
         */
        public QRCodeBindInfo build() {
            return new QRCodeBindInfo(this);
        }
    }

    private QRCodeBindInfo(Builder builder) {
        super(builder.mCsNode, builder.mTimeout);

        // 二维码
        mQRCode = builder.mQRCode;
    }
}
