// Stands in for the app's backend (the real one can't be had): the reservations of the stand-in server.
package com.dorlalia.backend;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * The users' reservations of sessions (of {@link StudioState}) and the photos of their reviews. The
 * reviews themselves are StudioState's, where the studio and session review lists read them.
 * Reached as {@code state.bookings}.
 */
public final class BookingState {

    /** A user's place in a session: "confirmed" until cancelled; it counts as finished once the session ended. */
    public static final class Reservation {
        public final String id;
        public final String userId;
        public final StudioState.Session session;
        /** The check-in code the studio asks for (Booking.code). */
        public final String code;
        public final Instant createdAt;
        public String status = "confirmed";
        public StudioState.Review review;

        Reservation(String id, String userId, StudioState.Session session, String code, Instant createdAt) {
            this.id = id;
            this.userId = userId;
            this.session = session;
            this.code = code;
            this.createdAt = createdAt;
        }

        public boolean cancelled() {
            return "cancelled".equals(status);
        }
    }

    /** An uploaded review photo, served at /review_images/{file}. */
    public static final class Photo {
        public final String file;
        public final String contentType;
        public final byte[] bytes;

        Photo(String file, String contentType, byte[] bytes) {
            this.file = file;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final List<Reservation> reservations = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    private int nextReservationId = 1;

    Reservation newReservation(String userId, StudioState.Session session, Instant now) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Reservation r = new Reservation(String.valueOf(nextReservationId++), userId, session, code, now);
        reservations.add(r);
        return r;
    }

    public Reservation reservation(String id) {
        for (Reservation r : reservations) {
            if (r.id.equals(id)) return r;
        }
        return null;
    }

    /** The user's live (not cancelled) reservation of the session, or null. */
    public Reservation liveReservation(String userId, StudioState.Session session) {
        for (Reservation r : reservations) {
            if (r.userId.equals(userId) && r.session == session && !r.cancelled()) return r;
        }
        return null;
    }

    /** How many places of the session are taken. */
    public int taken(StudioState.Session session) {
        int n = 0;
        for (Reservation r : reservations) {
            if (r.session == session && !r.cancelled()) n++;
        }
        return n;
    }

    public Photo photo(String file) {
        for (Photo p : photos) {
            if (p.file.equals(file)) return p;
        }
        return null;
    }
}
