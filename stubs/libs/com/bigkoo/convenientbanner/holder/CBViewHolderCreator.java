package com.bigkoo.convenientbanner.holder;

/** Stand-in for ConvenientBanner's CBViewHolderCreator (not served here): one Holder per page. */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
