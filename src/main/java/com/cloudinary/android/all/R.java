package com.cloudinary.android.all;

public final class R {
    private R() {}
}
