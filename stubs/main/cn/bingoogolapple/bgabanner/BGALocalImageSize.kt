// Stand-in for bga-banner's BGALocalImageSize, which 2.1.7 (the only version served) lacks: its constructor only.
package cn.bingoogolapple.bgabanner

class BGALocalImageSize(maxWidth: Int, maxHeight: Int, minWidth: Float, minHeight: Float)
