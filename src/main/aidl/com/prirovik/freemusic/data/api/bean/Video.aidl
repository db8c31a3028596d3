package com.prirovik.freemusic.data.api.bean;

parcelable Video;
