/*
 * Decodes one binary table block from a byte array into per-row, per-column values. checkHeader
 * accepts two marker byte pairs, setting type 1 or 2, followed by a version written as two ASCII
 * digits around a dot. parse then reads the counts and column descriptors, calls ensureCapacity to
 * grow the row arrays, and fills them. Type 1 rows become display strings through readRows and
 * formatValue, which scales large numbers and picks a unit suffix; type 2 rows are unpacked bit by
 * bit into charValues. minRow and maxRow track the row range covered across successive parse
 * calls.
 */
package app;

public class ResultTable {
    public StockDataFile columnDef;
    protected byte type;
    protected short verMajor;
    protected short verMinor;
    protected int rowCount;
    protected int startRow;
    protected long timestamp;
    /**
     * Header length measured from the block start; row data begins at start + dataLength.
     */
    protected short dataLength;
    protected short flags;
    protected short colCount;
    /**
     * Per-column type word; the bits kept by the 28672 mask choose the encoding in parse and
     * readRows.
     */
    protected char[] colTypes;
    /**
     * Per-column width: the byte length of text for encoding 0 in readRows, and the bits per value
     * for type 2 in parse.
     */
    protected int[] colBits;
    protected int[] colFlags;
    public String[][] strValues;
    public int[][] decimals;
    public char[][] charValues;
    public int minRow;
    public int maxRow;
    /**
     * Header bytes after the column descriptors and before the row data, or null when there are
     * none.
     */
    public byte[] extraData;
    // 低位掩码，下标为保留的位数
    private static final byte[] LOW_BIT_MASKS = new byte[]{0, 1, 3, 7, 15, 31, 63, 127, -1};
    // 高位掩码，下标为清除的低位位数
    private static final byte[] HIGH_BIT_MASKS = new byte[]{-1, -2, -4, -8, -16, -32, -64, -128, 0};

    public ResultTable() {
        this.reset();
    }

    public final int getColCount() {
        return this.colCount;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    public final int getStartRow() {
        return this.startRow;
    }

    public final byte getType() {
        return this.type;
    }



    /**
     * Reads five bytes at offset: two marker bytes, a major digit, a dot and a minor digit.
     * Example: the marker followed by '1' '.' '2' gives verMajor 1, verMinor 2 and true. An
     * unknown marker sets type 0; a missing dot or a digit outside 0 to 9 returns false but keeps
     * the type.
     */
    public final boolean checkHeader(byte[] data, int offset) {
        if (data[offset] == 116 && data[offset + 1] == 98) {
            this.type = 1;
        } else if (data[offset] == 99 && data[offset + 1] == 118) {
            this.type = 2;
        } else {
            this.type = 0;
            return false;
        }

        offset += 2;
        this.verMajor = (short)(data[offset++] - 48);
        if (data[offset++] != 46) {
            return false;
        }

        this.verMinor = (short)(data[offset] - 48);
        if (this.verMajor >= 0 && this.verMinor >= 0 && this.verMajor <= 9 && this.verMinor <= 9) {
            return true;
        }

        return false;
    }

    /**
     * 重置对象属性
     */
    public synchronized void reset() {
        this.strValues = null;
        this.decimals = null;
        this.charValues = null;
        // -2 marks an empty range, so a first block starting at row 0 or later takes the reset
        // branch in ensureCapacity.
        this.minRow = -2;
        this.maxRow = -2;
        this.type = 0;
    }

    /**
     * Updates the covered row range, then makes the value arrays at least startRow + rowCount rows
     * long. Rows are indexed from 0, arrays never shrink, and old rows are copied using the
     * current colCount.
     */
    protected void ensureCapacity() {
        int end = this.startRow + this.rowCount;
        // Example: with range 0..20, a block of 10 rows at 20 gives end 30 and distance 30, which
        // is not over 20 + 10, so the range widens to 0..30. The same block at 100 gives distance
        // 110, so the range resets to 100..110.
        int distance = end > this.minRow ? end - this.minRow : this.minRow - end;
        if (distance > this.maxRow - this.minRow + this.rowCount) {
            this.minRow = this.startRow;
            this.maxRow = this.startRow + this.rowCount;
        } else {
            this.minRow = this.startRow <= this.minRow ? this.startRow : this.minRow;
            this.maxRow = end > this.maxRow ? end : this.maxRow;
        }

        int row;
        String[][] newStrValues;
        if (this.type == 1) {
            // The first allocation for type 1 needs no copy.
            if (this.strValues == null || this.decimals == null) {
                this.strValues = new String[end][this.colCount];
                this.decimals = new int[end][this.colCount];
                return;
            }

            if (this.strValues.length < end) {
                newStrValues = new String[end][this.colCount];
                int[][] newDecimals = new int[end][this.colCount];

                for(row = 0; row < this.strValues.length; ++row) {
                    for(int col = 0; col < this.colCount; ++col) {
                        newStrValues[row][col] = this.strValues[row][col];
                        newDecimals[row][col] = this.decimals[row][col];
                    }
                }

                this.strValues = newStrValues;
                this.decimals = newDecimals;
            }
        } else if (this.type == 2) {
            if (this.charValues == null) {
                this.charValues = new char[end][this.colCount];
                return;
            }

            if (this.charValues.length < end) {
                char[][] newCharValues = new char[end][this.colCount];

                for(row = 0; row < this.charValues.length; ++row) {
                    for(int col = 0; col < this.colCount; ++col) {
                        newCharValues[row][col] = this.charValues[row][col];
                    }
                }

                this.charValues = newCharValues;
            }
        }

    }

    public synchronized int parse(byte[] data, int offset) {
        int stage = 0;

        try {
            int start = offset;
            stage = 1;
            if (!this.checkHeader(data, offset)) {
                return 0;
            }

            // Skips the five bytes checked by checkHeader plus one more byte. The fields that
            // follow (rowCount, 4 unread bytes, startRow, dataLength, flags and colCount) take 18
            // bytes, so the descriptors start 24 bytes after start.
            offset += 6;
            stage = 2;
            this.rowCount = PacketBuffer.readUnsigned(data, offset, 4);
            offset += 4;
            PacketBuffer.readUnsigned(data, offset, 4);
            offset += 4;
            this.startRow = PacketBuffer.readUnsigned(data, offset, 4);
            offset += 4;
            this.dataLength = (short)PacketBuffer.readUnsigned(data, offset, 2);
            offset += 2;
            this.flags = (short)PacketBuffer.readUnsigned(data, offset, 2);
            offset += 2;
            this.colCount = (short)PacketBuffer.readUnsigned(data, offset, 2);
            offset += 2;
            stage = 3;
            // For type 2, a start row of -1 appends after the highest row held so far.
            if (this.startRow == -1 && this.type != 1) {
                this.startRow = this.maxRow;
            }

            this.colTypes = new char[this.colCount];
            this.colBits = new int[this.colCount];
            this.colFlags = new int[this.colCount];
            stage = 4;

            // Each descriptor takes 4 bytes: a 2-byte type, a 1-byte width and a 1-byte flags
            // value. Example: 3 columns end the descriptors 36 bytes after start; with dataLength
            // 40, the remaining 4 bytes go to extraData.
            for(int col = 0; col < this.colCount; ++col) {
                this.colTypes[col] = (char)PacketBuffer.readUnsigned(data, offset, 2);
                offset += 2;
                this.colBits[col] = PacketBuffer.readUnsigned(data, offset, 1);
                ++offset;
                this.colFlags[col] = PacketBuffer.readUnsigned(data, offset, 1);
                ++offset;
            }

            stage = 5;
            int extraLength;
            if ((extraLength = start + this.dataLength - offset) > 0) {
                this.extraData = new byte[extraLength];
                System.arraycopy(data, offset, this.extraData, 0, extraLength);
            } else {
                this.extraData = null;
            }

            stage = 6;
            this.ensureCapacity();
            stage = 7;
            if (this.type == 1) {
                stage = 8;
                this.readRows(data, start + this.dataLength);
            } else if (this.type == 2) {
                stage = 9;
                int dataPos = start + this.dataLength;
                int bitPtr = 0;

                // Type 2 values are read as one bit stream from dataPos, low bits first, into rows
                // from startRow onward; columns of other encodings take no bits.
                for(int row = this.startRow; row < this.startRow + this.rowCount; ++row) {
                    for(int col = 0; col < this.colCount; ++col) {
                        switch(this.colTypes[col] & 28672) {
                            case 16384:
                                char[] rowChars = this.charValues[row];
                                int bitsRemaining = this.colBits[col];
                                int bitOffset = bitPtr;
                                int bytePtr = dataPos;

                                int lsVal = 0;  // 低位值
                                int lsBits = 0; // 低位位数
                                // Example: 12 bits with bitPtr 4 take the top 4 bits of the first
                                // byte, shifted down by 4 into bits 0 to 3. They then take all 8
                                // bits of the next byte, shifted up by 4. bitPtr becomes 16, so
                                // dataPos moves on two bytes and bitPtr returns to 0.
                                while(bitsRemaining > 0) {
                                    int bitsLeftInByte = 8 - bitOffset;
                                    int chunk = bitsLeftInByte < bitsRemaining ? bitsLeftInByte : bitsRemaining;
                                    int bits;
                                    // The two masks keep bits bitOffset through bitOffset + chunk
                                    // - 1; adding 256 undoes the sign of a negative byte.
                                    if ((bits = data[bytePtr] & HIGH_BIT_MASKS[bitOffset] & LOW_BIT_MASKS[bitOffset + chunk]) < 0) {
                                        bits += 256;
                                    }

                                    if (bitOffset > lsBits) {
                                        lsVal += bits >> bitOffset - lsBits;
                                    } else {
                                        lsVal += bits << lsBits - bitOffset;
                                    }

                                    bitsRemaining -= chunk;
                                    lsBits += chunk;
                                    // 跨字节时转到下一字节
                                    bitOffset += chunk;
                                    if (bitOffset >= 8) {
                                        bitOffset -= 8;
                                        ++bytePtr;
                                    }
                                }
                                rowChars[col] = (char)lsVal;

                                bitPtr += this.colBits[col];

                                while(bitPtr >= 8) {
                                    bitPtr -= 8;
                                    ++dataPos;
                                }
                            default:
                        }
                    }
                }
            }
        } catch (Exception e) {
            // stage names the last step reached and is shown in the alert title. The method
            // returns 0 on every path, leaving its results in the fields.
            HexinMidlet.GetUI().showAlert("异常3-" + stage, "数据处理出错,请退出程序重试！" + e.toString());
        }

        return 0;
    }

    /**
     * Decodes type 1 rows into strValues and decimals at indices 0 to rowCount - 1, reading the
     * columns in order from offset. Each value is followed by one byte: its low nibble is stored
     * as the decimal count and its high nibble selects a unit suffix.
     */
    protected final void readRows(byte[] data, int offset) {
        byte decChar = 0;
        StringBuffer value = new StringBuffer();

        for(int j = 0; j < this.rowCount; ++j) {
            for(int k = 0; k < this.colCount; ++k) {
                value.setLength(0);
                decChar = 0;
                switch(this.colTypes[k] & 28672) {
                    case 0:
                        // A text column holds colBits bytes, decoded as colBits / 2 characters; a
                        // null decode shows "--".
                        String decValue = PacketBuffer.decodeChars(data, offset,this.colBits[k] / 2);
                        offset += this.colBits[k];
                        if (decValue != null) {
                            value.append(decValue.trim());
                        } else {
                            value.append("--");
                        }

                        byte dec = data[offset++];
                        this.decimals[j][k] = (dec & 15);
                        decChar = 0;
                        // Only units 64 and 48 on numeric text are rescaled; any other unit keeps
                        // the text and just gets its suffix.
                        if ((decChar = (byte)(dec & 240)) != 64 && decChar != 48 || !isNumeric(value.toString().trim(), true)) {
                            break;
                        }
                        decChar = (byte)formatValue(value, dec);
                        break;
                    case 4096:
                        int packed = PacketBuffer.readUnsigned(data, offset, 4);
                        offset += 4;
                        // Integer.MIN_VALUE marks a missing packed value and shows "--"; the unit
                        // byte still follows, and formatValue leaves "--" as it is.
                        if (packed == Integer.MIN_VALUE) {
                            value.append("--");
                        } else {
                            value = TextUtil.formatPacked(packed, value);
                        }

                        dec = data[offset++];
                        this.decimals[j][k] = (dec & 15);
                        decChar = (byte)formatValue(value, dec);
                        break;
                    // 4-byte and 2-byte integers are shown as read, without rescaling. An encoding
                    // not listed here reads no bytes and stores an empty string.
                    case 8192:
                        int dvalue = PacketBuffer.readUnsigned(data, offset, 4);
                        offset += 4;
                        value.append(dvalue);
                        dec = data[offset++];
                        this.decimals[j][k] = (dec & 15);
                        decChar = (byte)(dec & 240);
                        break;
                    case 12288:
                        int svalue = PacketBuffer.readUnsigned(data, offset, 2);
                        offset += 2;
                        value.append(svalue);
                        dec = data[offset++];
                        this.decimals[j][k] = (dec & 15);
                        decChar = (byte)(dec & 240);
                }

                // Suffix codes: 16 adds 万手, 32 adds a percent sign, 48 adds 亿 and 64 adds 万; any
                // other code adds nothing.
                switch(decChar) {
                    case 16:
                        value.append("万手");
                        break;
                    case 32:
                        value.append('%');
                        break;
                    case 48:
                        value.append('亿');
                        break;
                    case 64:
                        value.append('万');
                }

                this.strValues[j][k] = value.toString();
            }
        }

    }

    /**
     * Rewrites a numeric value scaled to 万 or 亿 and returns the unit code to append. The number is
     * taken in hundredths, keeping at most two decimals and truncating the rest: "12.3" is 1230
     * and "12" is 1200. Units 48 and 64 then multiply it by 100000000 and 10000. Non-numeric text
     * and "--" are left unchanged, with the byte's unit.
     */
    private int formatValue(StringBuffer value, byte decimal) {
        int decChar = decimal & 240;
        String strValue = value.toString();
        if ("--".equals(strValue) || !isNumeric(strValue, true)) {
            return decChar;
        }
        // 标准化字符串
        value.setLength(0);
        if (strValue.startsWith("-")) {
            strValue = strValue.substring(1);
            value.append("-");
        }

        int point;
        long val;
        if ((point = strValue.indexOf(".")) > 0) {
            val = Long.parseLong(strValue.substring(0, point)) * 100L + Long.parseLong((strValue.substring(point + 1) + "00").substring(0, 2));
        } else {
            val = Long.parseLong(strValue) * 100L;
        }

        switch(decChar) {
            case 48:
                val *= 100000000L;
                break;
            case 64:
                val *= 10000L;
        }

        // From 1000000000000 hundredths (100 亿) up, whole 亿 are shown. From 10000000000 (1 亿), 亿
        // with one decimal; from 100000000 (100 万), whole 万; from 10000000 (10 万), 万 with one
        // decimal. All of these round half up, and smaller values keep their text and unit.
        // Example: "12345678" with unit 0 is 1234567800 and becomes 1235 with unit 64; "1.5" with
        // unit 48 becomes "1.5" with unit 48.
        if (val >= 1000000000000L) {
            value.append((val + 5000000000L) / 10000000000L);
            decChar = 48;
        } else if (val >= 10000000000L) {
            long round;
            value.append((round = val + 500000000L) / 10000000000L);
            long remainder;
            if ((remainder = round % 10000000000L / 1000000000L) > 0L) {
                value.append(".");
                value.append(remainder);
            }
            decChar = 48;
        } else if (val >= 100000000L) {
            value.append((val + 500000L) / 1000000L);
            decChar = 64;
        } else if (val >= 10000000L) {
            long round;
            value.append((round = val + 50000L) / 1000000L);
            long remainder;
            if ((remainder = round % 1000000L / 100000L) > 0L) {
                value.append(".");
                value.append(remainder);
            }

            decChar = 64;
        } else {
            value.append(strValue);
        }

        return decChar;
    }

    /**
     * Accepts an optional leading minus followed only by digits and dots; null and empty strings
     * give false.
     */
    private static boolean isNumeric(String str, boolean allowDot) {
        if (str == null || str.length() == 0) {
            return false;
        }

        if (str.startsWith("-")) {
            str = str.substring(1);
        }

        for(int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if ((c < '0' || c > '9')  && c != '.') {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns an int with the low colBits[col] bits set: whole bytes of ones first, then the
     * leftover bits. Example: 12 bits give 255 shifted left by 4 plus 15, which is 4095. The loop
     * leaves fewer than 8 bits, so the mask table index stays between 0 and 7.
     */
    public final int bitMask(int col) {
        int bits = this.colBits[col];

        int mask;
        for(mask = 0; bits >= 8; bits -= 8) {
            mask <<= 8;
            mask += 255;
        }

        int shifted = mask << bits;
        return shifted + (char) LOW_BIT_MASKS[bits];
    }

}
