/*
 * Implements the daemon's binder interface by forwarding each call to the float window manager or
 * to the runtime cache. Every command that changes state is posted to the main-thread handler and
 * returns at once. Every query reads its value directly on the calling thread, which is a binder
 * thread when the caller is remote. Because posted work runs later, a query issued right after a
 * command may still see the old value. Commands posted from one thread run on the main thread in
 * the order they were posted.
 */
package com.prirovik.freemusic.aidl.server.binder;

import com.prirovik.freemusic.aidl.IDaemonServiceInterface;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.floatwindow.view.FloatWindowManager;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.BackgroundThreadHelper;

import java.util.List;

/**
 * Both services' onBind return instances of this class, and DaemonService also creates and calls
 * instances directly, where the calls run without any binder transaction.
 */
public class DaemonServiceInterface extends IDaemonServiceInterface.Stub {

        @Override
        public void closeFloatWindow() {
            // Posting keeps window operations on the main thread; the caller gets no result and no
            // exception from the close itself.
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    FloatWindowManager.getInstance().close();
                }
            });
        }

        @Override
        public void pause() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    FloatWindowManager.getInstance().pause();
                }
            });
        }

        @Override
        public void stop() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    FloatWindowManager.getInstance().stop();
                }
            });
        }

        @Override
        public boolean isFloatWindowShowing() {
            // Read on the calling thread, not posted, so it reflects only the window operations
            // the main thread has already run.
            return FloatWindowManager.getInstance().isShowing();
        }

        @Override
        public Video getCurrentVideo() {
            // Like the other getters here, returns at once with whatever the cache holds at that
            // moment, without waiting for queued commands.
            return AppRuntime.getInstance().getCache().getCurrentVideo();
        }

        @Override
        public int getPosition() {
            return AppRuntime.getInstance().getCache().getPausePosition();
        }

        @Override
        public void addVideo(final Video video) {
            // The video is captured in the posted Runnable and added to the queue later on the
            // main thread, so addVideo returns before the queue changes.
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().addToQueue(video);
                }
            });
        }

        @Override
        public void removeVideo(final Video video) {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().removeVideo(video);
                }
            });
        }

        @Override
        public void insertNext(final Video video) {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Remote names and cache names differ in places: insertNext maps to queueNext,
                    // clearQueue to clearPlaylist and pausePlayback to pause.
                    AppRuntime.getInstance().getCache().queueNext(video);
                }
            });
        }

        @Override
        public void setCurrentVideo(final Video video) {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().setCurrentVideo(video);
                }
            });
        }

        @Override
        public int getDuration() {
            return AppRuntime.getInstance().getCache().getDuration();
        }

        @Override
        public int getState() {
            return AppRuntime.getInstance().getCache().getPlayState();
        }

        @Override
        public void resumePlayback() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().resumePlayback();
                }
            });
        }

        @Override
        public void playNext() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().playNext();
                }
            });
        }

        @Override
        public void playPrevious() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().playPrevious();
                }
            });
        }

        @Override
        public void showFloatWindow(final int[] location, final int position) {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The location and position are passed to the float window show call, not
                    // stored in the cache.
                    FloatWindowManager.getInstance().show(location, position);
                }
            });
        }

        @Override
        public void setPlaylist(final List<Video> videos) {
            // The list reference goes to the cache as received: for a remote caller it is the list
            // the binder unparcelled, for an in-process caller it is the caller's own list.
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().setPlaylist(videos);
                }
            });
        }

        @Override
        public void clearQueue() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().clearPlaylist();
                }
            });
        }

        @Override
        public void pausePlayback() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().pause();
                }
            });
        }

        @Override
        public void toggleShuffle() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().toggleShuffle();
                }
            });
        }

        @Override
        public int getPlayMode() {
            return AppRuntime.getInstance().getCache().getPlayMode();
        }

        @Override
        public void seekForward() {
            // seekForward and seekBack take no amount; the step size is whatever the cache
            // applies.
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().seekForward();
                }
            });
        }

        @Override
        public void seekBack() {
            BackgroundThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppRuntime.getInstance().getCache().seekBack();
                }
            });
        }
    }
