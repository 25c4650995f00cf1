package com.dorlalia.app.helper;

import com.dorlalia.app.model.Booking;

public class ReservationTimeHelper {
    public static boolean hasPagoPrice(Booking reservation) {
        return getPagoPrice(reservation) > 0;
    }

    /**
     * Null booking, null detail or a pago price (detail.pagoPrice) of zero or less all give -1, so
     * hasPagoPrice is true only for positive values.
     */
    public static long getPagoPrice(Booking reservation) {
        if (reservation != null && reservation.detail != null && reservation.detail.pagoPrice > 0)
            return reservation.detail.pagoPrice;
        return -1;
    }
}
