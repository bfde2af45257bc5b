/*
 * Decodes a binary market-data packet into a table of long rows plus a set of header fields, and
 * merges later packets into that table. parse copies the bytes from a start offset. buildDatabase
 * then reads the fixed header and the per-column descriptors, and for version 3.0 packets of type
 * 1 or 2 it also expands run-length-coded data and transposes it from columns to rows. After that,
 * ensureCapacity sizes rows and parse decodes the rows and the extra header block, sending each
 * value to setRowValue, setLongField, setStringField or setExtraValue. The ResultTable fields
 * (type, startRow, rowCount, colCount, colTypes, colBits, dataLength, flags, extraData, minRow,
 * maxRow) carry state between these steps, so the order buildDatabase, ensureCapacity, decode must
 * hold. appendRows and mergeRows combine the rows of another instance with this one.
 */
package app;

public final class StockDataFile extends ResultTable {
    /**
     * Holds the bytes copied by parse, starting at the caller's offset. buildDatabase may swap in
     * a larger buffer of decompressed, row-ordered data, so dataLength and every later offset
     * index into whichever array is current.
     */
    private byte[] rawData = null;
    /**
     * Row-major value table. For type 2 the row index is the absolute row number startRow + n, and
     * setRowValue writes each field id into a fixed slot between 0 and 10, or into the last slot
     * for field 65.
     */
    public long[][] rows = null;
    /**
     * Set by header field 32769, where a negative value is stored as 5; isLongPeriod compares it
     * with 5.
     */
    public long period = 0;
    public int priceDecimals = 0;
    public String title = null;
    public String symbol = null;
    public String stockName = null;
    public long prevClose = 0;
    public int[] minuteTimes = null;
    public int tradingMinutes = 0;
    public long turnover = 0;
    public long[][] extraRowsA = null;
    public long[][] extraRowsB = null;
    public long highPrice = 0;
    public long lowPrice = 0;
    /**
     * Stays -1 until header field 33281 sets it; reset puts it back to -1.
     */
    public int decimalPlaces = -1;
    public int digits = 0;
    private String headerText = null;
    private String[] sectionNames = null;
    public String nameText = null;
    public String codeText = null;
    public int tradeDays = 0;
    public int tradeFlags = 0;
    public boolean hasPriceData = false;
    public boolean hasIndexFlag = false;
    public boolean hasDividend = false;
    /**
     * lastIndex and lastCount keep -1 until header fields 34056 and 34055 arrive; reset does not
     * restore them.
     */
    public int lastIndex = -1;
    public int lastCount = -1;
    public boolean hasSplit = false;
    public boolean hasBonusType = false;
    public boolean hasRightsType = false;
    /**
     * Only header field 33542 writes this; see setLongField for how it is chosen.
     */
    public boolean rightsResult = false;
    public boolean hasExtraFlag = false;
    /**
     * Filled only by an id 4 or 5, format 0 block in the type 2 extra header; it keeps its
     * previous array when that block declares zero values.
     */
    long[] extraValues = null;
    /**
     * Static, so every instance shares it. Each field-19 value in setRowValue recomputes it from
     * the current colCount before writing.
     */
    public static byte keyColumn = 5;
    public boolean hasRightsType2 = false;
    public boolean hasRightsType3 = false;
    public int rightsType = 0;
    /**
     * Stays -1 until header field 32774 supplies an id.
     */
    public int dataId = -1;
    public boolean isSingleChart = false;
    public boolean showAvgLine = false;
    public String[] techLines = null;
    public int pendingCount = 0;
    public int validRows = 0;
    public StockDataFile overlayData = null;
    /**
     * Records the id (4 or 5) of the last id 4 or 5, format 0 block that parse read; getDataType
     * exposes it.
     */
    private int dataType = 0;
    public String infoText = null;

    public StockDataFile() {
        this.reset();
    }

    /**
     * Clears the parse outputs so the instance can take a new packet. The has* column flags,
     * dataId, highPrice, lowPrice, techLines, extraValues and similar header fields are not
     * cleared here and keep earlier values until a new packet sets them.
     */
    public final synchronized void reset() {
        super.reset();
        this.rawData = null;
        this.timestamp = 0;
        this.period = 0;
        this.rows = null;
        this.title = null;
        this.symbol = null;
        this.prevClose = 0;
        this.minuteTimes = null;
        this.tradingMinutes = 0;
        this.extraRowsA = null;
        this.extraRowsB = null;
        this.decimalPlaces = -1;
        this.digits = 0;
        this.headerText = null;
        this.sectionNames = null;
        this.rightsResult = false;
    }

    /**
     * True only when period is above 5. A period of 5 gives false and 6 gives true, and after
     * reset (period 0) it is false.
     */
    public final boolean isLongPeriod() {
        if (this.period <= 5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the field itself, which stays null unless a type 1 packet named every column with a
     * non-empty name.
     */
    public final String[] getSectionNames() {
        return this.sectionNames;
    }

    /**
     * For type 2, keeps a window from maxRow up to minRow (exclusive) of the rows received so far,
     * and makes rows long enough to be indexed by absolute row number. Other types go to the
     * superclass.
     */
    protected final void ensureCapacity() {
        int need;

        if (this.type == 2) {
            need = this.startRow + this.rowCount;
            int distance, span;

            if (need > maxRow){
                distance = need - maxRow;
            } else {
                distance = maxRow - need;
            }

            // A new block joins the window when its end lies no farther from maxRow than the
            // window length plus rowCount. Example: window 0..100 with startRow 100 and rowCount
            // 10 gives need 110, distance 110 and span 110, so the window grows to 0..110. A
            // startRow of 300 gives distance 310 > 110, so the window becomes 300..310.
            span = minRow - maxRow + rowCount;
            if (distance <= span) {
                if (startRow <= maxRow){
                    maxRow = startRow;
                } else {
                    maxRow = maxRow;
                }

                if (need > minRow){
                    minRow = need;
                } else {
                    minRow = minRow;
                }
            } else {
                maxRow = startRow;
                minRow = startRow + rowCount;
            }

            // Existing rows are kept only when the table has at least 3 columns. It grows to need
            // rows with old values copied across and is never shrunk, so a table that is already
            // long enough keeps its contents untouched.
            if ((rows != null) && (colCount >= 3)) {
                if (rows.length < need) {
                    long[][] temp = new long[need][colCount];
                    for (int i = 0; i < rows.length; ++i){
                        for (int j = 0; j < colCount; ++j) {
                            temp[i][j] = rows[i][j];
                        }
                    }

                    rows = temp;
                }
                return;
            }

            // A missing table, or one with fewer than 3 columns, is replaced by a fresh
            // zero-filled one at least 3 columns wide.
            rows = new long[need][Math.max(colCount, 3)];
        } else {
            super.ensureCapacity();
        }
    }

    /**
     * Returns the length of rawData after decoding, which is the expanded buffer length when the
     * data was compressed. It returns 0 when fileData is null, the offset is past its end,
     * buildDatabase fails, or any exception occurs. step records the stage reached so the error
     * alert can name it.
     */
    public final synchronized int parse(byte[] fileData, int startOffset) {
        int leftSize = 0;
        int step = 0;
        try {
            step = 11;
            if ((fileData != null) && (startOffset < fileData.length)) {
                // Only hasPriceData is cleared per packet; the other column flags set below keep
                // true from earlier packets.
                hasPriceData = false;

                step = 12;
                // Copying from startOffset makes every header offset relative to index 0 of
                // rawData.
                rawData = new byte[fileData.length - startOffset];
                System.arraycopy(fileData, startOffset, rawData, 0, rawData.length);
                step = 13;
                // buildDatabase fills rowCount, startRow, colCount, the column arrays and
                // extraData, and may replace rawData. Nothing below may run unless it returns
                // true.
                if (buildDatabase() ){
                    step = 14;
                    // Must run before any setRowValue call, because rows are written at absolute
                    // indexes up to startRow + rowCount - 1.
                    ensureCapacity();
                    step = 15;

                    if (type == 1) {
                        step = 16;
                        readRows(rawData, dataLength);
                        String str = null;
                        // The type 1 extra block starts with a 2-byte character count and then two
                        // bytes per character. For example, a count of 3 puts the next item at
                        // offset 2 + 6 = 8.
                        int headerLen = extraData == null ? 0 : PacketBuffer.readUnsigned(extraData, 0, 2);
                        headerText = PacketBuffer.decodeChars(extraData, 2, headerLen);
                        int tmpOffset = 2 + (headerLen << 1);

                        String[] names = null;
                        boolean hasEmptyName = false;
                        // Column names follow only when header text was decoded and bytes remain:
                        // one entry per column, each a 2-byte length followed by two bytes per
                        // character.
                        if ((headerText != null) && (tmpOffset < extraData.length)) {
                            int nameCount = getColCount();
                            names = new String[nameCount];

                            for (int n = 0; n < nameCount; ++n) {
                                int nameLen = PacketBuffer.readUnsigned(extraData, tmpOffset, 2);
                                tmpOffset += 2;

                                // A zero length consumes no text bytes and leaves that name null,
                                // which later stops sectionNames from being replaced.
                                if (nameLen <= 0) {
                                    hasEmptyName = true;
                                } else {
                                    names[n] = PacketBuffer.decodeChars(extraData, tmpOffset, nameLen);

                                    tmpOffset += nameLen << 1;
                                }
                            }
                        }

                        // When the name list was skipped, names is null, so sectionNames is
                        // cleared as well.
                        if (!hasEmptyName){
                            this.sectionNames = names;
                        }

                        // Each entry key packs an encoding in bits 0x7000 and a field id in bits
                        // 0x8FFF. For example, key 0xA005 gives encoding 0x2000 and id 0x8005
                        // (32773), so a 4-byte value is routed to setLongField as priceDecimals.
                        if ((extraData != null) && (tmpOffset < extraData.length)) {
                            int fieldCount = PacketBuffer.readUnsigned(extraData, tmpOffset, 2);
                            tmpOffset += 2;

                            // Counts outside 0..100 cause the whole field list to be skipped.
                            // Within the loop only string and 4-byte entries read a payload; any
                            // other encoding advances past the key alone.
                            if ((fieldCount >= 0) && (fieldCount <= 100)) {
                                for (int n = 0; n < fieldCount; ++n) {
                                    int field = PacketBuffer.readUnsigned(extraData, tmpOffset, 2);
                                    tmpOffset += 2;
                                    switch (field & 0x7000) {
                                    case 0x0:
                                        //字串长度
                                        int strLen = PacketBuffer.readUnsigned(extraData, tmpOffset, 2);
                                        tmpOffset += 2;
                                        // If decoding throws, the offset is not advanced and str
                                        // keeps the previous string field's value (or null), which
                                        // is still passed to setStringField.
                                        try {
                                            str = PacketBuffer.decodeChars(extraData, tmpOffset, strLen);
                                            tmpOffset += strLen << 1;
                                        } catch (Exception ex) {
                                        }

                                        setStringField(str, field & 0x8FFF);
                                        break;
                                    case 0x2000:
                                        long v = PacketBuffer.readUnsigned(extraData, tmpOffset, 4);
                                        tmpOffset += 4;
                                        this.setLongField(v, field & 0x8FFF);
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (this.type == 2) {
                        step = 17;
                        // Row data begins right after the header and extra block. buildDatabase
                        // places decompressed rows at this same offset.
                        int startIdx = dataLength;

                        // 根据列类型设置标记
                        if ((colTypes != null) && (colTypes.length >= colCount)) {
                            for (int j = 0; j < colCount; ++j) {
                                switch (colTypes[j] & 0x8FFF) {
                                case 19:
                                    hasSplit = true;
                                    break;
                                case 40:
                                    hasDividend = true;
                                    break;
                                case 32969:
                                case 32970:
                                case 32975:
                                case 32976:
                                case 32991:
                                case 33007:
                                case 33008:
                                case 33009:
                                case 33628:
                                case 34101:
                                case 34102:
                                case 34108:
                                case 34109:
                                case 34110:
                                case 34111:
                                case 34112:
                                case 34113:
                                case 34114:
                                case 34115:
                                case 34148:
                                case 34149:
                                case 34150:
                                case 34151:
                                    hasPriceData = true;
                                    break;
                                case 33011:
                                    hasBonusType = true;
                                    break;
                                case 33012:
                                    hasRightsType = true;
                                    break;
                                case 33013:
                                    hasRightsType2 = true;
                                    break;
                                case 33014:
                                    hasRightsType3 = true;
                                    break;
                                default:
                                    break;
                                }
                            }
                        }

                        // Rows are packed one after another, and column j takes colBits[j] bytes.
                        // That value is the byte width handed to readUnsigned and added to
                        // startIdx, so the row stride is the sum of the widths.
                        for (int i = startRow; i < (startRow + rowCount); ++i) {
                            for (int j = 0; j < colCount; ++j) {
                                int value;
                                // Encoding 0x1000 is passed through TextUtil.unpackValue, 0x2000
                                // and 0x3000 are stored as read, 0x5000 is read and dropped, and
                                // any other encoding consumes no bytes.
                                switch (colTypes[j] & 0x7000) {
                                case 0x1000:
                                    value = PacketBuffer.readUnsigned(rawData, startIdx, colBits[j]);
                                    startIdx += colBits[j];
                                    setRowValue(TextUtil.unpackValue(value, 4), colTypes[j] & 0x8FFF, i);
                                    break;
                                case 0x2000:
                                    value = PacketBuffer.readUnsigned(rawData, startIdx, colBits[j]);
                                    startIdx += colBits[j];
                                    setRowValue(value, colTypes[j] & 0x8FFF, i);
                                    break;
                                case 0x3000:
                                    value = PacketBuffer.readUnsigned(rawData, startIdx, colBits[j]);
                                    startIdx += colBits[j];
                                    setRowValue(value, colTypes[j] & 0x8FFF, i);
                                    break;
                                case 0x5000:
                                    value = PacketBuffer.readUnsigned(rawData, startIdx, colBits[j]);
                                    startIdx += colBits[j];
                                default:
                                }
                            }

                        }

                        step = 18;

                        // Unlike type 1, the type 2 extra block has no header text or name list:
                        // it opens straight with the 2-byte field count, and no 0..100 bound is
                        // applied.
                        int extraIdx = 0;
                        String str = null;
                        if (extraData != null) {
                            int fieldCount = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                            extraIdx += 2;
                            for (int j = 0; j < fieldCount; ++j) {
                                int field = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                extraIdx += 2;
                                // Payload sizes by encoding: string is a 2-byte length plus two
                                // bytes per character, 0x1000 and 0x2000 take 4 bytes, 0x3000
                                // takes 2, 0x5000 skips 8, 0x6000 is a counted list of 4-byte
                                // values, and 0x7000 is a sized block.
                                switch (field & 0x7000) {
                                case 0x0:
                                    int strLen = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                    extraIdx += 2;
                                    try {
                                        str = PacketBuffer.decodeChars(extraData, extraIdx, strLen);
                                        extraIdx += strLen << 1;
                                    } catch (Exception ex) {
                                    }
                                    setStringField(str, field & 0x8FFF);
                                    break;
                                case 0x1000:
                                    int iVal = PacketBuffer.readUnsigned(extraData, extraIdx, 4);
                                    extraIdx += 4;
                                    long value = TextUtil.unpackValue(iVal, 4);
                                    setLongField(value, field & 0x8FFF);
                                    break;
                                case 0x2000:
                                    long intValue = PacketBuffer.readUnsigned(extraData, extraIdx, 4);
                                    extraIdx += 4;
                                    setLongField(intValue, field & 0x8FFF);
                                    break;
                                case 0x3000:
                                    long shortValue = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                    extraIdx += 2;
                                    setLongField(shortValue, field & 0x8FFF);
                                    break;
                                case 0x5000:
                                    extraIdx += 8;
                                    break;
                                case 0x6000:
                                    // A 2-byte count n is followed by n 4-byte values. Only id
                                    // 0x8002 (32770) is decoded; for other ids the bytes are
                                    // copied and skipped.
                                    int byteSize = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                    extraIdx += 2;
                                    byte[] timeBytes = new byte[byteSize << 2];
                                    System.arraycopy(extraData, extraIdx, timeBytes, 0, byteSize << 2);
                                    extraIdx += byteSize << 2;
                                    int timeCount = byteSize;
                                    switch (field & 0x8FFF) {
                                    case 0x8002:
                                        minuteTimes = new int[timeCount];

                                        //转化为分钟计数
                                        for (int k = 0; k < timeCount; ++k) {
                                            minuteTimes[k] = PacketBuffer.readUnsigned(timeBytes, k << 2, 4) / 60;
                                        }

                                        //切片数
                                        int sliceCount = timeCount / 2;
                                        tradingMinutes = 0;
                                        for (int m = 0; m < sliceCount; ++m) {
                                            //累加每片花费分钟数
                                            tradingMinutes += (minuteTimes[(m << 1) + 1] - minuteTimes[m << 1]);
                                        }
                                    }
                                    break;
                                case 0x7000:
                                    // A zero byteSize ends the block with nothing else consumed.
                                    // Otherwise a 2-byte id and a 2-byte format follow and select
                                    // the layout.
                                    byteSize = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                    extraIdx += 2;
                                    if (byteSize > 0) {
                                        int id = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                        extraIdx += 2;
                                        int format = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                        extraIdx += 2;
                                        // Two parts are read in turn, filling extraRowsA and then
                                        // extraRowsB. Each part has a 2-byte row count and a
                                        // 2-byte value count, then for each row a 2-byte key and
                                        // its values.
                                        if ((id == 1) && (format == 0)) {
                                            int part;
                                            for (part = 0; part < 2; ++part) {
                                                int sliceCount = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                                extraIdx += 2;
                                                int sliceTimeCount = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                                extraIdx += 2;
                                                if (part == 0){
                                                    // The array is sized by the packet, while
                                                    // setExtraValue writes fixed row indexes (up to 4 in
                                                    // A and 2 in B), so the declared row count must
                                                    // cover those rows.
                                                    extraRowsA = new long[sliceCount][sliceTimeCount];
                                                }else {
                                                    extraRowsB = new long[sliceCount][sliceTimeCount];
                                                }

                                                for (int m = 0; m < sliceCount; ++m) {
                                                    int key = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                                    extraIdx += 2;
                                                    // Only packed 0x1000 keys, and 0x2000 keys with id
                                                    // 1, consume values. Any other key advances past the
                                                    // key alone.
                                                    int colFormat = key & 0x7000;
                                                    int colField = key & 0x8FFF;
                                                    if (colFormat == 0x1000) {
                                                        for (int k = 0; k < sliceTimeCount; ++k) {
                                                            long v = PacketBuffer.readUnsigned(extraData, extraIdx, 4);
                                                            extraIdx += 4;
                                                            long unpacked = TextUtil.unpackValue((int) v, 4);
                                                            setExtraValue(unpacked, colField, k, part);
                                                        }
                                                    } else if ((colFormat == 0x2000) && (colField == 1)) {
                                                        for (int k = 0; k < sliceTimeCount; ++k) {
                                                            long v = PacketBuffer.readUnsigned(extraData, extraIdx, 4);
                                                            extraIdx += 4;
                                                            setExtraValue(v, colField, k, part);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (((id == 5) || (id == 4)) && (format == 0)) {
                                            // The id is stored both here and in the shared UI
                                            // object's recordFormat.
                                            HexinMidlet.GetUI().recordFormat = dataType = id;
                                            int colNum = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                            extraIdx += 2;
                                            int valueCount = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                            extraIdx += 2;
                                            // Only the 0x2000 column with id 1 reads valueCount
                                            // 4-byte values into extraValues. Other column keys
                                            // consume nothing beyond the key.
                                            if (valueCount > 0){
                                                extraValues = new long[valueCount];
                                            }
                                            for (int m = 0; m < colNum; ++m) {
                                                int colId = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                                extraIdx += 2;
                                                switch (colId & 0x7000) {
                                                case 0x2000:
                                                    switch (colId & 0x8FFF) {
                                                    case 1:
                                                        for (int k = 0; k < valueCount; ++k) {
                                                            long extraValue = PacketBuffer.readUnsigned(extraData, extraIdx, 4);
                                                            extraIdx += 4;
                                                            extraValues[k] = extraValue;
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (((field & 0x8FFF) == 32904) || ((id == 5) && (format == 1))) {
                                            int cidCount = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                            extraIdx += 2;
                                            for (int m = 0; m < cidCount; ++m) {
                                                PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                                extraIdx += 2;
                                                int ridCount = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                                extraIdx += 2;
                                                int[] rids = new int[ridCount];
                                                for (int k = 0; k < rids.length; ++k) {
                                                    rids[k] = PacketBuffer.readUnsigned(extraData, extraIdx, 2);
                                                    extraIdx += 2;
                                                }
                                            }
                                        } else {
                                            // byteSize is added after the 4 bytes of id and format
                                            // have already been consumed.
                                            extraIdx += byteSize;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }

                    // Reached only after a successful decode, so the return value is the current
                    // rawData length.
                    leftSize = rawData.length;
                }
            }
        } catch (Exception err) {
            HexinMidlet.GetUI().showAlert("异常" + '4' + '-' + step,
                                  "数据处理出错,请退出程序重试！ ReadStockFile" + err.toString());
        }

        return leftSize;
    }

    ///描述数据文件格式
    private boolean buildDatabase() {
        // Header layout after checkHeader: skip 6 bytes, then 4-byte rowCount, 4 unused bytes,
        // 4-byte startRow, 2-byte dataLength (offset of row data), 2-byte flags (bytes per row
        // when compressed), 2-byte colCount, then 4 bytes per column. With 3 columns the
        // descriptors end at offset 24 + 12 = 36.
        int index = 0;
        boolean result = false;

        int step = 0;
        try {
            if (checkHeader(rawData, 0)) {
                step = 2;
                index += 6;
                rowCount = PacketBuffer.readUnsigned(rawData, index, 4);//行数
                index += 4;
                PacketBuffer.readUnsigned(rawData, index, 4);
                index += 4;
                startRow = PacketBuffer.readUnsigned(rawData, index, 4);//起始行号
                index += 4;
                // The short casts turn 16-bit values above 32767 negative before they are stored.
                dataLength = (short) PacketBuffer.readUnsigned(rawData, index, 2);//数据起始点
                index += 2;
                flags = (short) PacketBuffer.readUnsigned(rawData, index, 2);
                index += 2;
                colCount = (short) PacketBuffer.readUnsigned(rawData, index, 2);//列数
                index += 2;
                // For types other than 1, a startRow of -1 is replaced by minRow, the exclusive
                // upper end of the window that ensureCapacity keeps.
                if ((startRow == -1) && (type != 1)){
                    startRow = minRow;
                }

                colTypes = new char[colCount];
                colBits = new int[colCount];
                colFlags = new int[colCount];
                step = 3;

                // Each descriptor is a 2-byte column code, a 1-byte width in bytes and a 1-byte
                // flag.
                for (int j = 0; j < colCount; ++j) {
                    colTypes[j] = (char) PacketBuffer.readUnsigned(rawData, index, 2);
                    index += 2;
                    colBits[j] = PacketBuffer.readUnsigned(rawData, index, 1);
                    ++index;
                    colFlags[j] = PacketBuffer.readUnsigned(rawData, index, 1);
                    ++index;
                }

                //读取附加表头数据
                int extraSize = dataLength - index;
                step = 4;
                if (extraSize > 0) {
                    extraData = new byte[extraSize];
                    System.arraycopy(rawData, index, extraData, 0, extraSize);
                } else{
                    extraData = null;
                }

                step = 5;

                //数据压缩
                boolean ifCompressed = false;
                // Only type 1 or 2 packets with version 3.0 are decoded as compressed; all others
                // are accepted with their bytes as they are.
                if ((type == 2 || type == 1) && verMajor == 3 && verMinor==0){
                    ifCompressed = true;
                }

                //解压缩
                if (ifCompressed) {
                    // Expected size after expansion. For example, 12 bytes per row and 100 rows
                    // gives 1200 bytes.
                    int totalSize = flags * rowCount;//总数据量
                    int pos = dataLength;
                    PacketBuffer.readUnsigned(rawData, pos, 4);
                    pos += 4;
                    byte[] src = rawData;

                    // 4个字节无符号整型
                    int unpackedSize = 0;
                    // Builds the size big-endian, mapping negative bytes to 0..255. For example,
                    // bytes 00 00 04 B0 give 1200.
                    int end = pos + 4;
                    for (int idx = pos; idx < end; ++idx) {
                        unpackedSize = (unpackedSize << 8) + (src[idx] < 0 ? src[idx] + 256 : src[idx]);
                    }
                    pos += 4;

                    // The one spare byte beyond unpackedSize is never filled by the size check
                    // below.
                    byte[] unpacked = new byte[unpackedSize + 1];
                    // The stream opens with a control byte and one literal byte. The literal
                    // becomes lastByte, the value every run repeats.
                    byte bits = src[pos++];
                    byte bitCount = 8;
                    int outPos = 0;
                    byte lastByte = src[pos++];
                    unpacked[outPos++] = lastByte;

                    while (outPos < unpackedSize) {
                        // Control bits are taken from the top bit down. Doubling shifts the byte
                        // left, and after 8 bits the next control byte is read from the stream.
                        int bit1 = bits & 128;

                        bits += bits;
                        --bitCount;
                        if (bitCount == 0) {
                            bits = src[pos++];
                            bitCount = 8;
                        }

                        // A 0 bit copies two literal bytes, and the second becomes the new
                        // lastByte.
                        if (bit1 == 0){
                            unpacked[outPos++] = src[pos++];
                            lastByte = src[pos++];
                            unpacked[outPos++] = lastByte;
                        } else {
                            // After a 1 bit, a 0 in this bit reads a fresh literal into lastByte
                            // before the run, and a 1 repeats the current lastByte.
                            int bit2 = bits & 128;
                            bits = (byte) (bits + bits);
                            --bitCount;
                            if (bitCount == 0) {
                                bits = src[pos++];
                                bitCount = 8;
                            }
                            if (bit2 == 0) {
                                lastByte = src[pos++];
                                unpacked[outPos++] = lastByte;
                            }
                            unpacked[outPos++] = lastByte;

                            // The bits that follow encode the run length as a prefix code: 0 gives
                            // 1; 1,0,x gives 2+x; 1,1,0 gives 4; 1,1,1 then three more bits give
                            // 0,0,x 5+x; 0,1,x 7+x; 1,0,x 9+x; 1,1,0 11; and 1,1,1 gives 12 plus a
                            // variable count.
                            int bit3 = bits & 128;
                            bits = (byte) (bits + bits);
                            --bitCount;
                            if (bitCount == 0) {
                                bits = src[pos++];
                                bitCount = 8;
                            }

                            if (bit3 != 0) {
                                unpacked[outPos++] = lastByte;
                                int bit4 = bits & 128;
                                bits = (byte) (bits + bits);
                                --bitCount;
                                if (bitCount == 0) {
                                    bits = src[pos++];
                                    bitCount = 8;
                                }

                                if (bit4 != 0) {
                                    unpacked[outPos++] = lastByte;
                                    unpacked[outPos++] = lastByte;
                                    int bit5 = bits & 128;

                                    bits = (byte) (bits + bits);

                                    --bitCount;
                                    if (bitCount == 0) {
                                        bits = src[pos++];
                                        bitCount = 8;
                                    }

                                    if (bit5 != 0) {
                                        unpacked[outPos++] = lastByte;
                                        int bit6 = bits & 128;

                                        bits = (byte) (bits + bits);
                                        --bitCount;

                                        if (bitCount == 0) {
                                            bits = src[pos++];
                                            bitCount = 8;
                                        }

                                        if (bit6 != 0) {
                                            unpacked[outPos++] = lastByte;
                                            unpacked[outPos++] = lastByte;
                                            unpacked[outPos++] = lastByte;
                                            unpacked[outPos++] = lastByte;
                                            int bit7 = bits & 128;
                                            bits = (byte) (bits + bits);
                                            --bitCount;
                                            if (bitCount == 0) {
                                                bits = src[pos++];
                                                bitCount = 8;
                                            }

                                            if (bit7 != 0) {
                                                int bit8 = bits & 128;
                                                bits = (byte) (bits + bits);
                                                --bitCount;
                                                if (bitCount == 0) {
                                                    bits = src[pos++];
                                                    bitCount = 8;
                                                }

                                                if (bit8 != 0) {
                                                    unpacked[outPos++] = lastByte;
                                                    unpacked[outPos++] = lastByte;
                                                    unpacked[outPos++] = lastByte;
                                                    int j;

                                                    // 变长重复计数, 0x7FFF 表示后续还有计数
                                                    do {
                                                        // A byte below 128 is the count itself. Otherwise
                                                        // the low 7 bits and the next byte form a 15-bit
                                                        // count: for example, 0x81 0x2C gives (1 << 8) + 44
                                                        // = 300 more copies.
                                                        int v = src[pos++];
                                                        if (v  < 0) {
                                                            v += 256;
                                                        }
                                                        j = v;

                                                        if (j > 127) {
                                                            j -= 128;
                                                            int high = j << 8;

                                                            v = src[pos++];
                                                            if (v < 0){
                                                                v +=256;
                                                            }
                                                            j = high + v;
                                                        }
                                                        for (int l = j; l != 0; --l){
                                                            unpacked[outPos++] = lastByte;
                                                        }
                                                    } while (j == 0x7FFF);
                                                } else {
                                                    unpacked[outPos++] = lastByte;
                                                    unpacked[outPos++] = lastByte;
                                                }
                                            } else {
                                                int bit8 = bits & 128;
                                                bits = (byte) (bits + bits);
                                                --bitCount;
                                                if (bitCount == 0) {
                                                    bits = src[pos++];
                                                    bitCount = 8;
                                                }

                                                if (bit8 != 0) {
                                                    unpacked[outPos++] = lastByte;
                                                }
                                            }
                                        } else {
                                            int bit7 = bits & 128;
                                            bits = (byte) (bits + bits);
                                            --bitCount;
                                            if (bitCount == 0) {
                                                bits = src[pos++];
                                                bitCount = 8;
                                            }

                                            if (bit7 != 0) {
                                                int bit8 = bits & 128;
                                                bits = (byte) (bits + bits);
                                                --bitCount;
                                                if (bitCount == 0) {
                                                    bits = src[pos++];
                                                    bitCount = 8;
                                                }

                                                if (bit8 != 0) {
                                                    unpacked[outPos++] = lastByte;
                                                    unpacked[outPos++] = lastByte;
                                                    unpacked[outPos++] = lastByte;
                                                } else {
                                                    unpacked[outPos++] = lastByte;
                                                    unpacked[outPos++] = lastByte;
                                                }
                                            } else {
                                                int bit8 = bits & 128;
                                                bits = (byte) (bits + bits);
                                                --bitCount;
                                                if (bitCount == 0) {
                                                    bits = src[pos++];
                                                    bitCount = 8;
                                                }

                                                if (bit8 != 0){
                                                    unpacked[outPos++] = lastByte;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    int bit5 = bits & 128;
                                    bits = (byte) (bits + bits);
                                    --bitCount;
                                    if (bitCount == 0) {
                                        bits = src[pos++];
                                        bitCount = 8;
                                    }

                                    if (bit5 != 0) {
                                        unpacked[outPos++] = lastByte;
                                    }
                                }
                            }
                        }
                    }

                    // The expanded data is accepted only when its size equals flags * rowCount;
                    // otherwise result stays false and parse decodes nothing.
                    if (unpackedSize == totalSize) {
                        // The new buffer holds the original header, then the expanded rows, then 4
                        // zero bytes.
                        byte[] newData = new byte[this.dataLength + totalSize + 4];
                        System.arraycopy(rawData, 0, newData, 0, dataLength);

                        // 按列存放的数据转为按行存放
                        int col = dataLength;
                        int srcPos = 0;
                        for (int c = 0; c < flags; ++c) {
                            int destPos = col;
                            for (int r = 0; r < this.rowCount; ++r) {
                                newData[destPos] = unpacked[srcPos++];
                                destPos += this.flags;
                            }

                            ++col;
                        }

                        // From here on, parse reads the rows at dataLength from this buffer.
                        this.rawData = newData;
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        } catch (Exception err) {
            HexinMidlet.GetUI().showAlert("异常" + '5' + '-' + step,
                                  "数据处理出错,请退出程序重试！ BuildDataBaseInfo" + err.toString());
        }

        return result;
    }

    /**
     * Returns the internal column-code array itself, as filled by buildDatabase.
     */
    public final char[] getColumnCodes() {
        return colTypes;
    }

    /**
     * 表头数值字段。除原有各项外：32774 数据编号 dataId（相同编号的实时数据合并），
     * 32775 非0为单图 isSingleChart，32776 非0显示均价线 showAvgLine，
     * 33541 大盘叠加数据标记，33542 复权列编号 rightsType
     */
    private void setLongField(long value, int fieldId) {
        // Ids not listed are ignored. Ids 33540 and 407 change no field of this object.
        switch (fieldId) {
        case 32774:
            dataId = (int) value;
            break;
        case 32775:
            isSingleChart = value != 0;
            break;
        case 32776:
            showAvgLine = value != 0;
            break;
        case 32772:
            timestamp = value;
            break;
        case 32769:
            // A negative period is stored as 5, which makes isLongPeriod return false.
            if (value < 0L){
                value = 5L;
            }

            period = value;
            break;
        case 32773:
            priceDecimals = (int) value;
            break;
        case 33540:
            break;
        case 407:
            HexinMidlet.GetUI();
            break;
        case 6:
            prevClose = value;
            break;
        case 8:
            highPrice = value;
            break;
        case 34056:
            lastIndex = (int) value;
            break;
        case 34055:
            lastCount = (int) value;
            break;
        case 34049:
            tradeDays = (int) value;
            break;
        case 34051:
            tradeFlags = (int) value;
            break;
        case 9:
            lowPrice = value;
            break;
        case 33792:
            turnover = value;
            break;
        case 33280:
            digits = (int) value;
            break;
        case 33281:
            decimalPlaces = (int) value;
            break;
        // The flag is set for any value, 0 included, and nothing clears it again.
        case 33541:
            hasIndexFlag = true;
            break;
        // When a 33012 column exists, rightsResult is true only for value 33012. Otherwise, when a
        // 33011 column exists, it is true only for 33011. With neither column, rightsResult keeps
        // its previous value.
        case 33542:
            rightsType = (int) value;
            if (hasRightsType) {
                rightsResult = (value == 33012L);
                break;
            }

            if (hasBonusType) {
                rightsResult = (value == 33011L);
            }
        }
    }

    /**
     * Writes one decoded value into row index (an absolute row number) at a slot fixed by the
     * field id. Each slot must lie within the row width that ensureCapacity set.
     */
    private void setRowValue(long v, int field, int index) {
        switch (field) {
        case 13:
            rows[index][0] = (v > 0L ? v : 0L);
            break;
        case 11:
            // Fields 11, 8, 9 and 7 fill gaps forward: on any row after the first, a value of 0 or
            // less is replaced by the previous row's slot 2. For example, field 8 with 0 on row 5,
            // where rows[4][2] is 1234, stores 1234 in rows[5][3].
            if ((index > 0) && (v <= 0L)){
                v = rows[(index - 1)][2];
            }
            rows[index][2] = v;

            break;
        case 10:
            rows[index][2] = v;
            break;
        case 8:
            if ((index > 0) && (v <= 0L)){
                v = rows[(index - 1)][2];
            }
            rows[index][3] = v;
            break;
        case 9:
            if ((index > 0) && (v <= 0L)){
                v = rows[(index - 1)][2];
            }
            rows[index][4] = v;
            break;
        case 7:
            if ((index > 0) && (v <= 0L)){
                v = rows[(index - 1)][2];
            }
            rows[index][5] = v;
        	break;
        case 65:
            // Field 65 always goes to the last column, whatever the width.
            rows[index][colCount - 1] = v;
        	break;
        case 1:
            rows[index][1] = v;
        	break;
        case 1468:
        case 1469:
            rows[index][0] = v;
        	break;

        case 41:
            rows[index][4] = v;
        	break;
        case 40:
            rows[index][3] = v;
        	break;
        case 19:
            // The slot depends on the width: with colCount 8 it is 5, with colCount 5 it is 3, and
            // with colCount 4 it is 3.
            keyColumn = 5;
            if (colCount < keyColumn){
                keyColumn = (byte) (colCount - 1);
            } else if (colCount == keyColumn){
                keyColumn = (byte) (colCount - 2);
            }
            rows[index][keyColumn] = v;
            break;

        case 18:
            rows[index][7] = v;
        	break;
        case 407:
            rows[index][6] = v;
        	break;
        case 32976:
        case 34114:
        case 34115:
        case 34151:
            rows[index][4] = v;
        	break;
        case 32975:
        case 34102:
        case 34112:
        case 34113:
        case 34150:
            rows[index][2] = v;
        	break;
        case 33080:
        case 33309:
        case 33321:
        case 33329:
            rows[index][2] = v;
        	break;
        case 32970:
        case 33318:
        case 34110:
        case 34111:
        case 34149:
            rows[index][3] = v;
        	break;
        case 32969:
        case 33008:
        case 33009:
        case 33628:
        case 33079:
        case 33324:
        case 33328:
        case 33303:
        case 33306:
        case 33432:
        case 33433:
        case 34101:
        case 34108:
        case 34109:
        case 34148:
        case 35889:
            rows[index][0] = v;
        	break;
        case 32991:
            rows[index][5] = v;
        	break;
        case 33007:
            rows[index][4] = v;
        	break;
        case 33312:
            rows[index][2] = v;
        	break;
        case 33315:
            rows[index][4] = v;
        	break;
        case  33011:
        		rows[index][0] = v;
            break;
        case 33012:
            rows[index][8] = v;
            break;
        case 33013:
            rows[index][9] = v;
            break;
        case 33014:
            rows[index][10] = v;
        	break;
        case 32770:
            rows[index][1] = v;
        	break;
        default:
        	break;
        }
    }

    /**
     * 表头字符串字段。除原有各项外：32777 服务器指标的线名，以','分隔 techLines
     */
    private void setStringField(String value, int field) {
        // Ids not listed are ignored. Of the listed ids, only 32777, 33025, 4, 34052, 34050, 55
        // and 34053 store anything.
        switch (field) {
        case 32777:
            techLines = TextUtil.splitString(value, ",");
            break;
        case 33024:
            if (HexinMidlet.GetUI().stockInfo != null){
                HexinMidlet.GetUI();
            }

            break;
        case 33025:
            // Writes into the shared UI object's stockInfo, not into this instance's own infoText,
            // and only when stockInfo exists.
            if (HexinMidlet.GetUI().stockInfo != null)
                HexinMidlet.GetUI().stockInfo.infoText = value;
            break;
        case 4:
            title = value;
            break;
        case 32771:
            break;
        case 34052:
            nameText = value;
            break;
        case 34050:
            codeText = value;
            break;
        case 55:
            symbol = value;
            break;
        case 34053:
            stockName = value;
        }
    }

    /**
     * type is the part index from parse (0 for A, 1 for B). Only field 1 uses it; every other
     * field writes a fixed row of A or B regardless of the part. For example, field 463 always
     * writes extraRowsA[2][index].
     */
    private void setExtraValue(long value, int field, int index, int type) {
        switch (field) {
        case 1:
            if (type == 0)
                extraRowsA[0][index] = value;
            else {
                extraRowsB[0][index] = value;
            }

            break;
        case 456:
            extraRowsA[1][index] = value;
            break;
        case 463:
            extraRowsA[2][index] = value;
            break;
        case 455:
            extraRowsA[3][index] = value;
            break;
        case 454:
            extraRowsA[4][index] = value;
            break;
        case 802:
            extraRowsB[1][index] = value;
            break;
        case 803:
            extraRowsB[2][index] = value;
        }
    }

    public final int getDataType() {
        return dataType;
    }

    /**
     * Builds a table of mergeRows + destRows rows, as wide as src. Rows 0..mergeRows-1 come from
     * this table when present, and rows from mergeRows on come from src at the same indexes. For
     * example, with 3 and 2, rows 0-2 come from this table and rows 3-4 from src.rows[3..4]. It
     * always returns 0.
     */
    public final int appendRows(ResultTable src, int mergeRows, int destRows) {
        StockDataFile stockFile = (StockDataFile) src;
        long[][] newRows = new long[mergeRows + destRows][stockFile.colCount];

        for (int i = 0; i < mergeRows; ++i) {
            // Rows past the end of this table stay zero-filled.
            if (i < rows.length)
                System.arraycopy(rows[i], 0, newRows[i], 0, rows[i].length);
        }
        for (int i = mergeRows; i < mergeRows + destRows; ++i) {
            System.arraycopy(stockFile.rows[i], 0, newRows[i], 0, stockFile.colCount);
        }

        rows = newRows;
        rowCount = (mergeRows + destRows);

        return 0;
    }

    /**
     * Column 1 is the ordering key. i counts how many src rows are new, and it is also the return
     * value.
     */
    public final int mergeRows(ResultTable srcData) {
        StockDataFile src = (StockDataFile) srcData;
        if ((src != null) && (src.rowCount != 0)) {
            int i = 0;
            // A 2-row update whose first key matches this table's second-to-last row adds nothing.
            // One that matches the last row adds one row. Any other key leaves i at 0, so the last
            // two rows are overwritten.
            if (src.rowCount == 2) {
                if (src.rows[0][1] == rows[(rowCount - 2)][1])
                    i = 0;
                else if (src.rows[0][1] == rows[(rowCount - 1)][1])
                    i = 1;
            } else {
                // Counts src rows whose key is greater than this table's last key. For example,
                // last key 50 and src keys 49, 50, 51, 52 give i = 2.
                for (int j = 0; j < src.rowCount; ++j) {
                    if (src.rows[j][1] > rows[(rowCount - 1)][1])
                        ++i;
                }
            }

            if (i > 0) {
                // Only the final i src rows are appended. Existing rows that share a key with src
                // are left as they are, so src keys 101, 102 against a last key of 101 append only
                // 102.
                int index = src.rowCount - i;
                long[][] newRows = new long[rowCount + i][colCount];

                for (int j = 0; j < rowCount + i; ++j) {
                    if (j < rowCount)
                        System.arraycopy(rows[j], 0, newRows[j], 0, colCount);
                    else {
                        System.arraycopy(src.rows[index++], 0, newRows[j], 0, colCount);
                    }
                }

                rows = newRows;
                rowCount += i;
            } else {
                // With no new rows, the last src.rowCount rows of this table are overwritten in
                // order by src, which needs rowCount to be at least src.rowCount.
                for (int j = 0; j < src.rowCount; ++j) {
                    System.arraycopy(src.rows[j], 0, rows[(rowCount - src.rowCount + j)], 0, colCount);
                }
            }

            return i;
        }
        return 0;
    }
}
