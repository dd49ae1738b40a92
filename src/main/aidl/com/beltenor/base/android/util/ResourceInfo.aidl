package com.beltenor.base.android.util;

parcelable ResourceInfo;
