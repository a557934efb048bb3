/*
 * One adapter class implements many callback interfaces, and the integer kind chooses what each
 * callback does with the single stored target. The callbacks forward player events and metadata to
 * listeners, push subtitle samples, update controller state, run session commands, map timestamps
 * to sample indexes, build track-info lists and pass on activity and input results. Each method
 * casts target and its arguments to the types its branch expects, so pairing a kind and target
 * with the wrong method fails with a ClassCastException. Kind numbers are read separately by each
 * method, so kind 3 means one thing in invoke and another in onActivityResult.
 */
package jsonschema.validation;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.dormevan.app.dance.ui.player.PlayerActivity;
import com.dormevan.app.dance.ui.vip.VipGuideActivity;

import callback.PairCallback;
import caption.TextJoiner;
import checks.Checks;
import codec.CueEncoder;
import collect.ReadOnlyArrayList;
import collect.ReadOnlyList;
import collect.ReadOnlyListBuilder;
import common.ByteReader;
import common.Callback;
import common.Constants;
import common.Consumer;
import common.EventCallback;
import common.FlagsCallback;
import concurrent.DoneFuture;
import core.LoadResult;
import cue.Cues;
import events.EventDispatcher;
import extractor.SampleSink;
import extractor.StreamInfo;
import extractor.TimeMapper;
import holder.Box;
import media.FlagSet;
import media.Metadata;
import media.PlaybackState;
import media.PlayerEvents;
import media.PlayerListener;
import media.TrackGroup;
import numeric.parse.Intrinsics;
import app.util.AudioPlayer;
import player.InfoSnapshot;
import player.PlayerCore;
import reader.UserDataReader;
import sample.SampleConsumer;
import session.BrowserCallback;
import session.BrowserConnection;
import session.CallbackTask;
import session.CompatController;
import session.Controller;
import session.ControllerImpl;
import session.ControllerTask;
import session.ListenerList;
import session.PlaybackSettings;
import session.PlayerSnapshot;
import session.PositionChecks;
import session.PositionInfo;
import session.ResultSink;
import session.ResultValue;
import session.SessionImpl;
import session.SessionResult;
import session.SessionStub;
import session.SessionTask;
import subtitle.CueCollector;
import subtitle.CueSample;
import subtitle.EncodedSample;
import trackselection.Parameters;
import trackselection.TrackInfo;
import trackselection.TrackInfoFactory;
import ts.PayloadReader;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

public final class DispatchAdapter implements 
PairCallback, ActivityResultCallback,
EventListener.Factory, EventCallback, InputConnectionCompat.OnCommitContentListener,
FlagsCallback, Callback, Consumer, TrackInfoFactory, TimeMapper,
SampleConsumer, ControllerTask, CallbackTask, SessionTask,
ResultSink {
	
	public final int kind;
	/**
	 * Owner or payload for the selected branch; its type is known only from kind and the method
	 * being called.
	 */
	public final Object target;

	public DispatchAdapter(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void handle(Object arg0, Object arg1) {
		util.Helpers.castCheck(target);
		final InfoSnapshot btc = (InfoSnapshot) arg0;
		final InfoSnapshot buy = (InfoSnapshot) arg1;
		throw null;
	}

	@Override
	public void accept(Object arg0) {
		// Kinds 7 and 8 report an error or a load result to the given EventDispatcher, and 13 and
		// 14 handle subtitle samples; every other kind treats the argument as a ListenerList and
		// flushes it.
		switch(kind) {
		case 7: {
			final Throwable error = (Throwable)target;
			final EventDispatcher block = (EventDispatcher)arg0;
			block.onError((Exception)error);
			break;
		}
		case 8: {
			final LoadResult data = (LoadResult)target;
			final EventDispatcher block = (EventDispatcher)arg0;
			block.onLoaded(data);
		} break;
		case 13: {
			final CueCollector owner = (CueCollector)target;
			final CueSample sample = (CueSample)arg0;
            long timestampUs = sample.startTimeUs;
            long timestampUs2 = timestampUs;
            // The cues are encoded with the sample duration and queued under the start time before
            // anything decides whether to emit them.
            byte[] bytes = CueEncoder.encode(sample.cues, sample.durationUs);
            EncodedSample event = new EncodedSample(timestampUs2, bytes);
            owner.pending.add(event);
            // The event is emitted at once when no read limit is set or when the sample ends at or
            // after the limit; otherwise it stays only in pending.
            long readUntilTimeUs = owner.readUntilUs;
            // -9223372036854775807L marks an unset read limit
            if (readUntilTimeUs == -9223372036854775807L || sample.endTimeUs >= readUntilTimeUs) {
                owner.output(event);
            }
			break;
		}
		case 14:
			((ReadOnlyListBuilder) target).add((CueSample)arg0);
			break;
		default: {
			final ListenerList ctx = (ListenerList) arg0;
            ctx.flush();
		}
		}
	}
	
	@Override
	public void runOn(ControllerImpl controller) {
		final Object value = target;
		switch(kind) {
		case 20: {
			final PlaybackSettings playbackParameters = (PlaybackSettings) value;
			controller.setPlaybackSettings(playbackParameters);
			break;
		}
		case 21: {
			// Both track lists are rebuilt from the new extras and compared with the previous
			// ones, and listeners are notified only when the live list changed.
			final Bundle extras = (Bundle) value;
			if (controller.isConnected()) {
                ReadOnlyArrayList oldLiveSessionTracks = controller.liveSessionTracks;
                ReadOnlyArrayList oldSessionTracks = controller.sessionTracks;
                controller.sessionExtras = extras;
                controller.liveSessionTracks = ControllerImpl.buildLiveSessionTracks(extras, controller.commands, controller.sessionCommands, controller.mediaButtons, controller.customCommands);
                controller.sessionTracks = ControllerImpl.buildSessionTracks(controller.sessionExtras, controller.commands, controller.sessionCommands, controller.liveSessionTracks, controller.customCommands);
                boolean isLiveSessionTracksChanged = !controller.liveSessionTracks.equals(oldLiveSessionTracks);
                controller.sessionTracks.equals(oldSessionTracks);
                Controller player = controller.player;
                // Listener notification must run on the player's application thread; checkState
                // fails on any other thread.
                Checks.checkState(Looper.myLooper() == player.applicationHandler.getLooper());
                ListenerList listeners = player.listeners;
                if (isLiveSessionTracksChanged) {
                    listeners.notifyChanged();
                }
            }
			break;
		}
		default: {
			// A new position is applied only when the controller is connected, no updates are
			// pending, it is newer by eventTimeMs and PositionChecks accepts the pair. For
			// example, with a current time of 100, an update at 120 is taken and one at 90 is
			// dropped.
			final PositionInfo seekParams = (PositionInfo) value;
			if (controller.isConnected()) {
                if (controller.pendingUpdates.isEmpty()) {
                    PositionInfo seekParameters = controller.playerInfo.position;
                    if (seekParameters.eventTimeMs < seekParams.eventTimeMs && PositionChecks.isCompatible(seekParams, seekParameters)) {
                        controller.playerInfo = controller.playerInfo.withPosition(seekParams);
                    }
                }
            }
		}}
	}
	
	@Override
	public void notifyCallback(BrowserCallback callback, int arg1) {
		switch(kind) {
		case 23: {
			final PlaybackState playbackState = ((SessionImpl) target).host.playbackState;
			// Only kind 23 invalidates the browser callback; other kinds do nothing.
			callback.invalidate();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public EventListener create(Call call) {
		final EventListener eg = (EventListener) target;
		return Util.a(eg, call);
	}
	
	@Override
	public void dispatchEvents(Object arg0, FlagSet flags) {
		final Object target = this.target;
		// Every branch wraps the flags in PlayerEvents for the listener and differs only in the
		// player passed: the audio player's facade for kind 0, the controller's player for kind 1,
		// and the compat controller's facade for other kinds.
		switch(kind) {
		case 0:{
			final AudioPlayer audioPlayer = (AudioPlayer) target;
			final PlayerListener listener = (PlayerListener) arg0;
			PlayerEvents events = new PlayerEvents(flags);
			listener.onEvents(audioPlayer.facade, events);
		};break;
		case 1: {
			final PlayerListener listener = (PlayerListener) arg0;
			final ControllerImpl callback = (ControllerImpl) target;
            PlayerEvents events = new PlayerEvents(flags);
            listener.onEvents(callback.player, events);
		}; break;
		default: {
			final PlayerListener listener = (PlayerListener) arg0;
			final CompatController callback = (CompatController) target;
            PlayerEvents events = new PlayerEvents(flags);
            listener.onEvents(callback.playerFacade, events);
		}}
	}
	
	@Override
	public long toSampleIndex(long timestampUs) {
		final StreamInfo owner = (StreamInfo) target;
		// Converts microseconds to a sample index as timestamp × sampleRate / 1,000,000, clamped
		// to [0, totalSamples − 1]. For example, 1,500,000 µs at 44,100 Hz gives 66,150, and any
		// time past the end gives the last sample.
		return Constants.constrain((timestampUs * owner.sampleRate) / 1000000L, 0L, owner.totalSamples - 1L);
	}
	
	@Override
	public Object execute(SessionImpl session, BrowserConnection browser, int arg2) {
		final Object target = this.target;
		// Kind 25 applies the stored command list for this browser, and kind 26 handles the
		// request and returns an immediate SessionResult with code -6.
		switch(kind) {
		case 25: {
			final ReadOnlyList cmds = (ReadOnlyList) target;
			return session.applyButtons(browser, cmds);
		}
		case 26: {
			session.handleRequest(browser);
			return Intrinsics.immediate(new SessionResult(-6));
		}
		case 27: {
			util.Helpers.castCheck(session);
			throw null;
		}
		default: {
			// A released session reports nothing. Otherwise the stored sink first receives the
			// session's pending result, then a SessionResult with code 0 is sent back with arg2.
			// Both paths return DoneFuture.INSTANCE.
			final ResultSink callback = (ResultSink)target;
			DoneFuture sv;
            if (session.isReleased()) {
            	sv = DoneFuture.INSTANCE;
            } else {
            	callback.onResult(browser, session.pendingResult);
            	SessionStub.sendResult(session, browser, arg2, new SessionResult(0));
            	sv = DoneFuture.INSTANCE;
            }
            
            return sv;
		}}
	}
	
	@Override
	public ReadOnlyArrayList createTrackInfos(int arg0, TrackGroup trackGroupArray, int[] mappedTrackGroups) {
		// Creates one TrackInfo per group index, pairing index i with mappedTrackGroups[i], so
		// that array must be at least trackGroupArray.length long; every entry shares the stored
		// Parameters.
		final Parameters selector = (Parameters) target;
		ReadOnlyListBuilder builder = ReadOnlyList.builder();
        for (int i = 0; i < trackGroupArray.length; i++) {
            builder.add(new TrackInfo(arg0, trackGroupArray, i, selector, mappedTrackGroups[i]));
        }
        return builder.build();
	}
	
	@Override
	public void onResult(final BrowserConnection info, final ResultValue result) {
		// Only the result reaches the stored consumer; the connection argument is not used.
		Consumer consumer = (Consumer) target;
		consumer.accept(result);
	}
	
	public void forwardSample(long positionUs, ByteReader trackOutput) {
		// Kinds 16 and 12 pass the sample to consumeSamples with outputs taken from a Box holding
		// a SampleSink array or from a PayloadReader; other kinds use the UserDataReader's outputs
		// with consumeUserData.
		switch(kind) {
		case 16: {
			final Box ar = (Box) target;
			TextJoiner.consumeSamples(positionUs, trackOutput, (SampleSink[]) ar.value);
			break;
		}
		case 12: {
			final PayloadReader ar = (PayloadReader) target;
			TextJoiner.consumeSamples(positionUs, trackOutput, ar.outputs);
			break;
		}
		default:{
			final UserDataReader ar = (UserDataReader) target;
			TextJoiner.consumeUserData(positionUs, trackOutput, ar.outputs);
		}
		}
		
	}

	@Override
	public void invoke(Object arg0) {
		// Kind 2 reports the PlayerCore's current media metadata, kinds 3 and 4 deliver the stored
		// Metadata or Cues, and any other kind reads media metadata from the CompatController's
		// state snapshot.
		switch(kind) {
		case 2: {
			final PlayerCore data = (PlayerCore) target;
			final PlayerListener listener = (PlayerListener) arg0;
			listener.onMediaMetadataChanged(data.info.mediaMetadata);
			break;
		}
		case 3: {
			final Metadata metadata = (Metadata) target;
			final PlayerListener listener = (PlayerListener) arg0;
			listener.onMetadata(metadata);
			break;
		}
		case 4: {
			final Cues cues = (Cues) target;
			final PlayerListener listener = (PlayerListener) arg0;
			listener.onCues(cues);
			break;
		}
		default: {
			final PlayerListener listener = (PlayerListener) arg0;
			final CompatController callback = (CompatController)target;
			listener.onMediaMetadataChanged(((PlayerSnapshot) callback.state.info).mediaMetadata);
		}}
	}


	@Override
	public void onActivityResult(Object arg0) {
		final Object target = this.target;
		// Kind 3 sends the result to PlayerActivity's login handler; any other kind expects a
		// VipGuideActivity target.
		switch(kind) {
		case 3: {
			final PlayerActivity p = (PlayerActivity) target;
			final ActivityResult res = (ActivityResult)arg0;
			PlayerActivity.handleLoginResult(p, res);
			break;
		}
		default:{
			final VipGuideActivity p = (VipGuideActivity) target;
			final ActivityResult res = (ActivityResult)arg0;
			VipGuideActivity.handleLoginResult(p, res);
		}}
	}

	@Override
	public boolean onCommitContent(InputContentInfoCompat arg0, int arg1, Bundle opts) {
		// The stored view and all arguments are passed through, and the boolean returned tells the
		// input framework whether the content was taken.
		final View view = (View) target;
		return InputConnectionCompat.a(view, arg0, arg1, opts);
	}

}
